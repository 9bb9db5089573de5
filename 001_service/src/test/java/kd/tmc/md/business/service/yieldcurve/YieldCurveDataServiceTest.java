/*
 * Tests YieldCurveDataService against curves and price rules saved in the in-memory Store. A curve
 * is picked either by id or by matching market and yield type in a price rule's yield rows, and
 * discount factors are then asked for at given dates. Expected values come from the simple ACT/360
 * formula in df, so cash-only curves are checked exactly. The swap case is checked by repricing
 * the par swap with the returned factors. Other cases cover the two rule-lookup errors, factors
 * read relative to future dates, and the direct read of the price-rule yield table.
 */
package kd.tmc.md.business.service.yieldcurve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.tmc.fbp.common.bean.tc.YieldCurveInfo;
import kd.tmc.fbp.common.enums.ReturnValTypeEnum;
import kd.tmc.fbp.common.enums.YieldTypeEnum;
import kd.tmc.fbp.common.exception.TmcBizException;

class YieldCurveDataServiceTest {

    /**
     * A Friday, so settlement-day cases cross a weekend.
     */
    private static final LocalDate REF = LocalDate.of(2025, 3, 14); // a Friday

    private final YieldCurveDataService service = new YieldCurveDataService();

    @BeforeEach
    void reset() {
        Store.reset();
    }

    private static Date date(LocalDate d) {
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Simple-rate DF over ACT/360. */
    private static double df(double rate, LocalDate from, LocalDate to) {
        // rate is a fraction: 2 % over 90 days gives 1 / (1 + 0.02 * 90 / 360) = 1 / 1.005.
        return 1 / (1 + rate * ChronoUnit.DAYS.between(from, to) / 360);
    }

    private static DynamicObject saved(String entity, String key, Object value) {
        DynamicObject o = Store.newObject(entity);
        o.set(key, value);
        Store.save(o);
        return o;
    }

    /** A saved ACT/360 curve of cash rows (term, mid rate in percent). */
    private static DynamicObject curve(DynamicObject calendar, int offset, String... cash) {
        DynamicObject c = Store.newObject("md_yieldline");
        c.set("basis", "A360");
        c.set("bootstrap", "OnYield");
        c.set("frequency", "quarter");
        // The calendar is added only when given; only the settlement-day case needs a holiday.
        if (calendar != null) {
            c.getDynamicObjectCollection("workcalendar").add(calendar);
        }
        // cash is read as (term, rate) pairs, with rates in percent ("2" is 2 %). Every row gets
        // the same settlement offset.
        for (int i = 0; i < cash.length; i += 2) {
            DynamicObject r = c.getDynamicObjectCollection("fintoolentry").addNew();
            r.set("fintool_fin", "Cash");
            r.set("basis_fin", "A360");
            r.set("term_fin", cash[i]);
            r.set("midrate_fin", new BigDecimal(cash[i + 1]));
            r.set("rateoffset_fin", offset);
        }
        Store.save(c);
        return c;
    }

    /** A price rule with yield rows (market, type, curve or null). */
    private static DynamicObject rule(Object... rows) {
        DynamicObject p = Store.newObject("tbd_pricerule");
        for (int i = 0; i < rows.length; i += 3) {
            DynamicObject r = p.getDynamicObjectCollection("yield").addNew();
            r.set("market", rows[i]);
            // Rows store the type as its value string; rows[i + 1] must be a YieldTypeEnum or the
            // cast throws.
            r.set("type", ((YieldTypeEnum) rows[i + 1]).getValue());
            r.set("yields", rows[i + 2]);
        }
        Store.save(p);
        // The rule is reloaded by pk, so the service receives the object read back from Store, not
        // the one built here.
        return Store.load("tbd_pricerule", p.getPkValue());
    }

    private static YieldCurveInfo ask(DynamicObject market, YieldTypeEnum type, LocalDate... dates) {
        YieldCurveInfo info = new YieldCurveInfo();
        // A null market leaves marketId null, for the path that names the curve by id.
        info.setMarketId(market == null ? null : market.getLong("id"));
        info.setYieldType(type);
        info.setReferDate(date(REF));
        info.setValType(ReturnValTypeEnum.DF);
        Map<Date, BigDecimal> dfMap = new HashMap<>();
        for (LocalDate d : dates) {
            // The keys are the query dates; the service is expected to replace the null values.
            dfMap.put(date(d), null);
        }
        info.setDfMap(dfMap);
        return info;
    }

    @Test
    void queryYieldCurveByCurveId() {
        // this path takes today as the reference date
        LocalDate today = LocalDate.now();
        LocalDate m3 = today.plusMonths(3);
        YieldCurveInfo info = ask(null, null, today, m3);
        info.setYieldCurveId(curve(null, 0, "3m", "2").getLong("id"));

        // No rule is passed, so the curve can only be found through yieldCurveId.
        Map<Date, BigDecimal> dfs = service.queryYieldCurve(null, info).getDfMap();
        // Both query dates come back, and today itself discounts to exactly 1.
        assertEquals(2, dfs.size());
        assertEquals(0, BigDecimal.ONE.compareTo(dfs.get(date(today))));
        // 3-month cash at 2 % on ACT/360: 1 / (1 + 0.02 * days / 360)
        assertEquals(df(0.02, today, m3), dfs.get(date(m3)).doubleValue(), 1e-10);
    }

    @Test
    void queryYieldCurveByPriceRule() {
        DynamicObject m1 = saved("tbd_market", "number", "M1");
        DynamicObject m2 = saved("tbd_market", "number", "M2");
        // Monday 17 March is a holiday: one settlement day from Friday 14 March is Tuesday 18 March
        DynamicObject cal = Store.newObject("bd_workcalendar");
        DynamicObject day = cal.getDynamicObjectCollection("entryentity").addNew();
        day.set("date", date(LocalDate.of(2025, 3, 17)));
        day.set("isworkday", false);
        Store.save(cal);
        // other carries 5 %, so a wrong row match would give a clearly different factor.
        DynamicObject other = curve(null, 0, "3m", "5");
        // Only the third row matches both M1 and discount; the first matches M1 only and the
        // second discount only.
        DynamicObject rule = rule(m1, YieldTypeEnum.forward, other, m2, YieldTypeEnum.discount, other,
            m1, YieldTypeEnum.discount, curve(cal, 1, "3m", "2"));

        LocalDate start = LocalDate.of(2025, 3, 18);
        LocalDate end = start.plusMonths(3);
        Map<Date, BigDecimal> dfs = service.queryYieldCurve(rule, ask(m1, YieldTypeEnum.discount, end)).getDfMap();
        // The expected factor chains the gap from REF to settlement (4 days) and the 3-month cash
        // period (92 days), both at 2 %.
        assertEquals(df(0.02, REF, start) * df(0.02, start, end), dfs.get(date(end)).doubleValue(), 1e-10);
    }

    @Test
    void anOnForwardCurveRepricesItsSwapAtTheDatesItReads() {
        DynamicObject m1 = saved("tbd_market", "number", "M1");
        // An offset of 2 from Friday 14 March lands on Tuesday 18 March, the spot date in
        // dates[0].
        DynamicObject c = curve(null, 2, "3m", "4.00", "6m", "4.20");
        c.set("bootstrap", "OnForward");
        DynamicObject swap = c.getDynamicObjectCollection("fintoolentry").addNew();
        swap.set("fintool_fin", "Swap");
        swap.set("basis_fin", "A360");
        swap.set("term_fin", "2y");
        swap.set("midrate_fin", new BigDecimal("4.50"));
        swap.set("freq_fin", "halfyear");
        swap.set("rateoffset_fin", 2);
        // A second save stores the changed bootstrap and the added swap row on the curve already
        // saved.
        Store.save(c);
        // spot Tuesday 18 March 2025, then semi-annual coupons on weekdays
        LocalDate[] dates = {LocalDate.of(2025, 3, 18), LocalDate.of(2025, 9, 18), LocalDate.of(2026, 3, 18),
            LocalDate.of(2026, 9, 18), LocalDate.of(2027, 3, 18)};

        Map<Date, BigDecimal> dfs = service.queryYieldCurve(rule(m1, YieldTypeEnum.discount, c),
            ask(m1, YieldTypeEnum.discount, dates)).getDfMap();
        // Fixed leg of the 2y swap: 4.5 % times each ACT/360 coupon period times the factor at the
        // end of that period.
        double fixed = 0;
        for (int k = 1; k < dates.length; k++) {
            fixed += 0.045 * ChronoUnit.DAYS.between(dates[k - 1], dates[k]) / 360 * dfs.get(date(dates[k])).doubleValue();
        }
        // A par swap is worth zero, so the factor at spot should equal the fixed leg plus the
        // final factor; the test expects this to hold at the coupon dates listed above.
        assertEquals(dfs.get(date(dates[0])).doubleValue(), fixed + dfs.get(date(dates[4])).doubleValue(), 1e-9);
    }

    @Test
    void unmatchedRowAndMatchedRowWithoutCurve() {
        DynamicObject m1 = saved("tbd_market", "number", "M1");
        DynamicObject m2 = saved("tbd_market", "number", "M2");
        // M1 has a discount row with no curve, and M2 has a forward row with a curve, so M1
        // forward matches no row.
        DynamicObject rule = rule(m1, YieldTypeEnum.discount, null, m2, YieldTypeEnum.forward, curve(null, 0, "3m", "2"));

        // M1 forward matches no row and expects the first message; M1 discount matches a row whose
        // curve is null and expects the second.
        assertEquals("定价规则中未匹配到该市场对应的收益率曲线！", assertThrows(TmcBizException.class,
            () -> service.queryYieldCurve(rule, ask(m1, YieldTypeEnum.forward, REF.plusDays(1)))).getMessage());
        assertEquals("指定的定价规则中收益率曲线未设置。", assertThrows(TmcBizException.class,
            () -> service.queryYieldCurve(rule, ask(m1, YieldTypeEnum.discount, REF.plusDays(1)))).getMessage());
    }

    @Test
    void furDateToQueryDateMapSeesEachQueryDateFromItsFutureDate() {
        DynamicObject m1 = saved("tbd_market", "number", "M1");
        DynamicObject rule = rule(m1, YieldTypeEnum.discount, curve(null, 0, "3m", "2", "6m", "3"));
        LocalDate m3 = REF.plusMonths(3);
        LocalDate m6 = REF.plusMonths(6);
        LocalDate past = REF.minusDays(10);
        // ask with no dates leaves dfMap empty, so every result has to come from
        // furDateToQueryDateMap.
        YieldCurveInfo info = ask(m1, YieldTypeEnum.discount);
        info.setFurDateToQueryDateMap(Map.of(date(m3), List.of(date(m6), date(past))));

        Map<Date, BigDecimal> dfs = service.queryYieldCurve(rule, info).getDfMap();
        // Three entries: m6, past and the future date m3 itself.
        assertEquals(3, dfs.size());
        // m6 is read from m3: df(3 %, REF to m6) / df(2 %, REF to m3), the factor for the span
        // between the two dates.
        assertEquals(df(0.03, REF, m6) / df(0.02, REF, m3), dfs.get(date(m6)).doubleValue(), 1e-9);
        assertEquals(0, BigDecimal.ONE.compareTo(dfs.get(date(m3))));
        // past lies before its future date and gets 1, as m3 does.
        assertEquals(0, BigDecimal.ONE.compareTo(dfs.get(date(past))));
    }

    @Test
    void yieldCurveReadsThePriceRuleTable() {
        // The table is created here, so yieldCurve has to read the yield rows from this table.
        Store.execute("CREATE TABLE t_tbd_pricerule_yield (FId BIGINT, FMarketId BIGINT, FType VARCHAR(20), FYieldsId BIGINT)");
        Store.execute("INSERT INTO t_tbd_pricerule_yield VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
            1L, 10L, "discount", 500L, 1L, 10L, "forward", 600L, 2L, 10L, "discount", 700L);

        // Rule 1 with market 10 gives 500 for discount and 600 for forward. Rule 2's 700 for the
        // same market and type must not be returned. Market 11 has no row, so null.
        assertEquals(500L, service.yieldCurve(1L, 10L, YieldTypeEnum.discount));
        assertEquals(600L, service.yieldCurve(1L, 10L, YieldTypeEnum.forward));
        assertNull(service.yieldCurve(1L, 11L, YieldTypeEnum.discount));
    }
}
