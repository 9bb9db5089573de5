package kd.tmc.fbp.common.enums;

/**
 * Bill status; the stored value is the constant name.
 */
public enum TcBillStatusEnum {
    SAVE, AUDIT;

    public String getValue() {
        return name();
    }
}
