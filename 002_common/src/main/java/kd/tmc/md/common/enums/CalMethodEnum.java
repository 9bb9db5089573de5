/*
 * Lists the calculation methods of a pricing rule: specified, cross exchange rate, derived from a
 * yield curve, or none. Each constant pairs a multi-language label with a stored code equal to its
 * constant name.
 */
package kd.tmc.md.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 计价规则-计算方式
 */
public enum CalMethodEnum {
    specify(new MultiLangEnumBridge("指定", "CalMethodEnum_0", "tmc-md-common"), "specify"),
    crossExRate(new MultiLangEnumBridge("交叉汇率", "CalMethodEnum_1", "tmc-md-common"), "crossExRate"),
    ycDeduction(new MultiLangEnumBridge("收益率曲线推导", "CalMethodEnum_2", "tmc-md-common"), "ycDeduction"),
    none(new MultiLangEnumBridge("无", "CalMethodEnum_3", "tmc-md-common"), "none");

    private MultiLangEnumBridge name;
    private String value;

    private CalMethodEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The label is loaded through the bridge on every call rather than kept as plain text.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }


}
