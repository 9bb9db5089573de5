package kd.tmc.fbp.common.enums;

/**
 * Yield type of a price rule's yield row; the stored value is the constant name.
 */
public enum YieldTypeEnum {
    discount, forward;

    public String getValue() {
        return name();
    }
}
