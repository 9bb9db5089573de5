package kd.tmc.fbp.common.enums;

/**
 * How bond rows enter a curve: priced as bonds, or treated as par swap rates. The stored value
 * is the constant name.
 */
public enum BondDealTypeEnum {
    bond, swap;

    public static boolean isBond(String value) {
        return bond.name().equals(value);
    }
}
