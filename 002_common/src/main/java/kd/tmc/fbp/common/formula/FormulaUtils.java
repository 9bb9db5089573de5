package kd.tmc.fbp.common.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Discount factors from a forward rate or a yield (a fraction) over a term (a year fraction).
 */
public final class FormulaUtils {

    private FormulaUtils() {
    }

    /** Simple discounting: 1 / (1 + rate * term). */
    public static BigDecimal getDFOnforwards(BigDecimal rate, BigDecimal term) {
        return BigDecimal.ONE.divide(BigDecimal.ONE.add(rate.multiply(term)), 10, RoundingMode.HALF_UP);
    }

    /** Compounding at frequency times a year: (1 + rate / frequency) ^ (-frequency * term). */
    public static BigDecimal getDFOnYield(BigDecimal rate, int frequency, BigDecimal term) {
        return BigDecimal.valueOf(Math.pow(1 + rate.doubleValue() / frequency, -frequency * term.doubleValue())).setScale(10, RoundingMode.HALF_UP);
    }

    /** Continuous discounting: exp(-rate * term). */
    public static BigDecimal getConRateOnforwards(BigDecimal rate, BigDecimal term) {
        return BigDecimal.valueOf(Math.exp(-rate.doubleValue() * term.doubleValue())).setScale(10, RoundingMode.HALF_UP);
    }
}
