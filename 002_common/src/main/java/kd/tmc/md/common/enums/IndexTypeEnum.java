/*
 * Enumerates index categories (stock, bond, fund, futures and commodity) by stored code, and maps
 * a code back to a localized label.
 */
package kd.tmc.md.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum IndexTypeEnum{
    STOCK("stock"), BOND("bond"), FUND("fund"), FUTURES("futures"), COMMODITY("commodity");

    private String value;

    private IndexTypeEnum(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

    /**
     * Matches on the code strings, not on the constants, so the cases must be kept in step with
     * the constants. An unrecognized code returns an empty string, and null throws
     * NullPointerException from the String switch.
     */
    public static String getName(String value){
        switch (value) {
            case "stock" :
                return ResManager.loadKDString("股票", "IndexTypeEnum_0", "tmc-md-common",new Object[0]);
            case "bond":
                return ResManager.loadKDString("债券", "IndexTypeEnum_1", "tmc-md-common",new Object[0]);
            case "fund":
                return ResManager.loadKDString("基金", "IndexTypeEnum_2", "tmc-md-common",new Object[0]);
            case "futures":
                return ResManager.loadKDString("期货", "IndexTypeEnum_3", "tmc-md-common",new Object[0]);
            case "commodity":
                return ResManager.loadKDString("商品", "IndexTypeEnum_4", "tmc-md-common",new Object[0]);
            default:
                return "";

        }
    }
}
