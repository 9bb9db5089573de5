package kd.tmc.fbp.common.enums;

/**
 * Business-day adjustment: forward = following, backward = preceding, modforward = modified
 * following, modbackward = modified preceding. The stored value is the constant name.
 */
public enum AdjustMethodEnum {
    forward, backward, modforward, modbackward;

    public String getValue() {
        return name();
    }

    /** The constant with this value, or null if there is none. */
    public static AdjustMethodEnum getEnumByValue(String value) {
        for (AdjustMethodEnum e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
