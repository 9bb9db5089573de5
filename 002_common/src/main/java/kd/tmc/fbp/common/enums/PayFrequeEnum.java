package kd.tmc.fbp.common.enums;

/**
 * Payment / compounding frequency; the stored value is the constant name.
 */
public enum PayFrequeEnum {
    month(12), quarter(4), halfyear(2), year(1);

    private final int periodsPerYear;

    PayFrequeEnum(int periodsPerYear) {
        this.periodsPerYear = periodsPerYear;
    }

    public String getValue() {
        return name();
    }

    public int getPeriodsPerYear() {
        return periodsPerYear;
    }
}
