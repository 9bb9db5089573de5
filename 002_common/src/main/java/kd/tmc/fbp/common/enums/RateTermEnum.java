package kd.tmc.fbp.common.enums;

/**
 * Tenors of rate-derivative definitions. The stored value is the constant name (e.g. "M3"); the
 * label is the term text (e.g. "3m").
 */
public enum RateTermEnum {
    M1("1m"), M3("3m"), M6("6m"), M9("9m"), Y1("1y"), Y2("2y"), Y3("3y"), Y4("4y"), Y5("5y"),
    Y7("7y"), Y10("10y");

    private final String label;

    RateTermEnum(String label) {
        this.label = label;
    }

    /** The label of a stored value; "" for null or an unknown value. */
    public static String getName(String value) {
        for (RateTermEnum e : values()) {
            if (e.name().equals(value)) {
                return e.label;
            }
        }
        return "";
    }

    /** The stored value of a label (case-insensitive); null if there is none. */
    public static String getValue(String name) {
        for (RateTermEnum e : values()) {
            if (e.label.equalsIgnoreCase(name)) {
                return e.name();
            }
        }
        return null;
    }
}
