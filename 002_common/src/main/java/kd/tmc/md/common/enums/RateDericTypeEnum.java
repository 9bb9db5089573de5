/*
 * Enumerates interest-rate derivative kinds (forward, futures and swap) by stored code, and maps a
 * code back to a localized label.
 */
package kd.tmc.md.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum RateDericTypeEnum {
    FORWARD("forward"), FUTURES("futures"), SWAP("swap");

    private String value;


    private RateDericTypeEnum(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

    /**
     * Unknown codes return an empty string, and null throws NullPointerException from the String
     * switch.
     */
    public static String getName(String value){
        switch (value) {
            case "forward" :
                return ResManager.loadKDString("利率远期", "RateDericTypeEnum_0", "tmc-md-common",new Object[0]);
            case "futures":
                return ResManager.loadKDString("利率期货", "RateDericTypeEnum_1", "tmc-md-common",new Object[0]);
            case "swap":
                return ResManager.loadKDString("利率互换", "RateDericTypeEnum_2", "tmc-md-common",new Object[0]);
            default:
                return "";

        }
    }
}
