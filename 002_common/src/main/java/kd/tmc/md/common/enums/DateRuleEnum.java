/*
 * Defines the two term rules, system-generated and specified, each holding a multi-language label
 * and a stored code, with a reverse lookup from code to label.
 */
package kd.tmc.md.common.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 期限规则
 */
public enum DateRuleEnum {
    /**
     * 系统生成
     */
    sys(new MultiLangEnumBridge(ResManager.loadKDString("系统生成", "DateRuleEnum_0", "tmc-md-common", new Object[0]),
            "DateRuleEnum_0", "tmc-md-common"), "sys"),
    /**
     * 指定
     */
    specify(new MultiLangEnumBridge(ResManager.loadKDString("指定", "DateRuleEnum_1", "tmc-md-common", new Object[0]),
            "DateRuleEnum_1", "tmc-md-common"), "specify");

    private MultiLangEnumBridge name;
    private String value;

    private DateRuleEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the label of the first whose code
     * equals the argument; for example, "sys" gives the system-generated label. An unknown code or
     * null yields null, since no stored code equals it.
     */
    public static String getName(String value) {
        String name = null;
        for (DateRuleEnum status : DateRuleEnum.values()) {
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }
}
