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
        for (BootStrapEnum b : BootStrapEnum.values()) {
            // with a payment frequency: 1 / (1 + r * t); without: exp(-r * t)
            assertEquals(1 / 1.02, YieldCurveServiceHelper.getDFByRateOnBootstrap(b, 4, rate, term).doubleValue(), 1e-10, b.name());
            assertEquals(Math.exp(-0.02), YieldCurveServiceHelper.getDFByRateOnBootstrap(b, 0, rate, term).doubleValue(), 1e-10, b.name());
        }
    }
}
