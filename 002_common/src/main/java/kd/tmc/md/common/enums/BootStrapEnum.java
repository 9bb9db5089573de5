package kd.tmc.md.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 收益率曲线-剥离方式
 */
public enum BootStrapEnum {
    /**
     * Each value string equals its constant name, so valueOf(getValue()) returns the same
     * constant. A swap's or bond's flows past the last node are solved with flat forward rates (OnForward) or
     * linear zero rates (OnYield) up to its end, and their dates become nodes; the curve reads linear in zero rates.
     */
    OnForward(new MultiLangEnumBridge("远期利率剥离", "BootStrapEnum_0", "tmc-md-common"), "OnForward"),
    OnYield(new MultiLangEnumBridge("收益率剥离", "BootStrapEnum_1", "tmc-md-common"), "OnYield");

    private MultiLangEnumBridge name;
    private String value;

    private BootStrapEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
