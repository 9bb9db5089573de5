package kd.tmc.md.common.helper;

import java.math.BigDecimal;

import kd.tmc.fbp.common.formula.FormulaUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.md.common.enums.BootStrapEnum;

/**
 * Converts a rate into a spot discount factor according to the bootstrap method.
 */
public class YieldCurveServiceHelper {

    /**
     * 【利率转DF】
     * 
     * @param bootStrapEnum 剥离方式
     * @param intFrequency 付息频率次数
     * @param rate 利率/基点
     * @param baseBasis 期限
     */
    public static BigDecimal getDFByRateOnBootstrap(BootStrapEnum bootStrapEnum, int intFrequency, BigDecimal rate,
        BigDecimal baseBasis) {
        // 即期折现因子
        BigDecimal df = BigDecimal.ZERO;
        // A null bootStrapEnum throws NullPointerException here. Any constant other than OnForward
        // or OnYield leaves df at zero.
        switch (bootStrapEnum) {
            // A frequency of 0 selects the continuous formula, and any other frequency selects the
            // periodic one: simple discounting for a forward rate, compounding at that frequency
            // for a yield (OnYield below).
            case OnForward:
                // 远期利率
                // 即期折现因子
                if (EmptyUtil.isNoEmpty(intFrequency) && intFrequency != 0) {
                    // 有付息频率
                    df = FormulaUtils.getDFOnforwards(rate, baseBasis);
                } else {
                    // 无付息频率
                    // -CON(远期利率，期限)
                    df = FormulaUtils.getConRateOnforwards(rate, baseBasis);
                }
                break;
            case OnYield:
                // 收益率
                // 即期折现因子
                if (EmptyUtil.isNoEmpty(intFrequency) && intFrequency != 0) {
                    // 有付息频率：按付息频率复利
                    df = FormulaUtils.getDFOnYield(rate, intFrequency, baseBasis);
                } else {
                    // 无付息频率
                    // -CON(收益率，期限)
                    df = FormulaUtils.getConRateOnforwards(rate, baseBasis);
                }
                break;
        }
        return df;
    }

}
