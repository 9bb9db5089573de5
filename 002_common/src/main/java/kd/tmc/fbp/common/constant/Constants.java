package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

/**
 * Shared numeric constants.
 */
public final class Constants {

    /** Forex points are 1/10000 of the price. */
    public static final BigDecimal TEN_THOUSAND = new BigDecimal("10000");

    /** Rates are percent, prices per 100. */
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100");

    private Constants() {
    }
}
