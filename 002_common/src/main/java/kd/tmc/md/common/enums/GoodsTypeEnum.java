/*
 * Enumerates commodity categories (metal, energy, chemical, steel and farm products) by stored
 * code, and maps a code back to a localized label.
 */
package kd.tmc.md.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum GoodsTypeEnum {
    METAL("metal"), ENERGY("energy"), CHEMICAL("chemical"), STEEL("steel"), FARMPRODUCT("farmproduct");

    private String value;

    private GoodsTypeEnum(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

    /**
     * The cases repeat the constants' codes literally, so a new constant needs its own case here.
     * An unknown code returns an empty string, while null throws NullPointerException because a
     * switch on a String dereferences it.
     */
    public static String getName(String value){
        switch (value) {
            case "metal" :
                return ResManager.loadKDString("金属", "GoodsTypeEnum_0", "tmc-md-common",new Object[0]);
            case "energy":
                return ResManager.loadKDString("能源", "GoodsTypeEnum_1", "tmc-md-common",new Object[0]);
            case "chemical":
                return ResManager.loadKDString("化工", "GoodsTypeEnum_2", "tmc-md-common",new Object[0]);
            case "steel":
                return ResManager.loadKDString("钢材", "GoodsTypeEnum_3", "tmc-md-common",new Object[0]);
            case "farmproduct":
                return ResManager.loadKDString("农产品", "GoodsTypeEnum_4", "tmc-md-common",new Object[0]);
            default:
                return "";

        }
    }
}
