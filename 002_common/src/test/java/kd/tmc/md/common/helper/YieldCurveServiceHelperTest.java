/*
 * Checks the discount factor that getDFByRateOnBootstrap derives from a rate and a year-fraction
 * term for each bootstrap mode, with a payment frequency and without one, to within 1e-10.
 */
package kd.tmc.md.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.tmc.md.common.enums.BootStrapEnum;

class YieldCurveServiceHelperTest {

    @Test
    void getDFByRateOnBootstrapWithAndWithoutFrequency() {
        BigDecimal rate = new BigDecimal("0.04");
        BigDecimal term = new BigDecimal("0.5");
        // with a payment frequency, a forward rate: 1 / (1 + r * t); a yield: (1 + r / f) ^ (-f * t)
        assertEquals(1 / 1.02, YieldCurveServiceHelper.getDFByRateOnBootstrap(BootStrapEnum.OnForward, 4, rate, term).doubleValue(), 1e-10);
        // Traced: 0.04 paid 4 times a year over 0.5 years gives 1.01^(-2), while the forward case
        // gives 1 / (1 + 0.02).
        assertEquals(Math.pow(1.01, -2), YieldCurveServiceHelper.getDFByRateOnBootstrap(BootStrapEnum.OnYield, 4, rate, term).doubleValue(), 1e-10);
        for (BootStrapEnum b : BootStrapEnum.values()) {
            // without: exp(-r * t)
            assertEquals(Math.exp(-0.02), YieldCurveServiceHelper.getDFByRateOnBootstrap(b, 0, rate, term).doubleValue(), 1e-10, b.name());
        }
    }
}
