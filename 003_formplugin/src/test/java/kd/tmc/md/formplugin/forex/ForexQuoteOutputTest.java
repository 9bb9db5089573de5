/*
 * Tests how the quoteoutput entry is built from the typed quotes. It covers forward terms on a
 * date axis, a Today row derived back from Spot, cross pairs through a middle currency, forwards
 * derived from yield curves, rebuilds after a calendar or curve change, and the checks made when
 * the output tab is selected. The output is rebuilt by customsave or by selecting the output tab,
 * and each test compares it through out(). quoted() enters one pair, and df() recomputes the
 * expected curve factors.
 */
package kd.tmc.md.formplugin.forex;

import static kd.tmc.md.formplugin.forex.ForexQuoteFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class ForexQuoteOutputTest {
    ForexQuoteFixture f;

    @BeforeEach
    void setUp() {
        f = new ForexQuoteFixture();
    }

    /** Output rows as "pair term MM-dd buy/sell/mid;". */
    static String out(FormView v) {
        StringBuilder sb = new StringBuilder();
        // The string follows entry order, so a comparison checks row order too; toPlainString
        // keeps the scale, so "7.0960" also checks rounding to 4 places.
        for (DynamicObject r : v.getModel().getEntryEntity("quoteoutput")) {
            sb.append(r.getString("output_quotetype")).append(' ').append(r.getString("output_term")).append(' ')
                .append(new SimpleDateFormat("MM-dd").format(r.getDate("output_date"))).append(' ')
                .append(r.getBigDecimal("output_buyprice").toPlainString()).append('/')
                .append(r.getBigDecimal("output_sellprice").toPlainString()).append('/')
                .append(r.getBigDecimal("output_midprice").toPlainString()).append(';');
        }
        return sb.toString();
    }

    /** A specified pair on an axis with typed rows: Spot prices, then the forwards (points when point mode). */
    static int quoted(FormView v, DynamicObject l, DynamicObject r, DynamicObject axis, String mode, String... buySell) {
        int row = pair(v, l, r);
        define(v, row, "fowardmethod", "specify", "fowardquotation", mode, "dateaxis", axis.getPkValue(), "rateaccuracy", 4);
        // Assumes the pair's Spot and axis rows are the last buySell.length / 2 rows of
        // quoteinput.
        int first = v.getModel().getEntryRowCount("quoteinput") - buySell.length / 2;
        for (int i = 0; i < buySell.length; i += 2) {
            // The Spot row (i == 0) always takes prices; in point mode, the later rows take
            // points.
            prices(v, first + i / 2, i > 0 && mode.equals("point"), buySell[i], buySell[i + 1]);
        }
        return row;
    }

    @Test
    void customSaveBuildsOutputAndSaves() {
        FormView list = FormView.open(listOf("md_forexquote"));
        FormView v = list.openBill(null);
        v.enter("issuetime", ISSUE);
        // USD/CNY: 1m minus Spot is 0.031, and 0.031 × 4 / 31 = 0.004, so Today buy is 7.10 −
        // 0.004 = 7.0960.
        quoted(v, f.usd, f.cny, f.axis1, "exRate", "7.10", "7.12", "7.1310", "7.1510");
        // EUR/CNY points 20 and 30 add 0.0020 and 0.0030 to Spot, giving 1m 7.7020/7.7230; Today
        // buy is 7.70 − 0.0020 × 4 / 31 ≈ 7.6997.
        quoted(v, f.eur, f.cny, f.axis1, "point", "7.70", "7.72", "20", "30");
        assertTrue(v.invokeOperation("customsave").isSuccess());
        // Today = Spot - (1m - Spot) / 31 days * 4 days
        assertEquals("USD/CNY Today 03-14 7.0960/7.1160/7.1060;USD/CNY Spot 03-18 7.1000/7.1200/7.1100;"
            + "USD/CNY 1m 04-18 7.1310/7.1510/7.1410;EUR/CNY Today 03-14 7.6997/7.7196/7.7097;"
            + "EUR/CNY Spot 03-18 7.7000/7.7200/7.7100;EUR/CNY 1m 04-18 7.7020/7.7230/7.7125;", out(v));
        assertTrue(noticed(v, "保存成功。"));
        DynamicObject saved = Store.load("md_forexquote", v.getModel().getDataEntity().getPkValue());
        assertEquals(6, saved.getDynamicObjectCollection("quoteoutput").size());
        // A successful save marks the list's page cache with needRefreshList "1".
        assertEquals("1", list.getPageCache().get("needRefreshList"));
    }

    @Test
    void crossPairThroughMidCurrency() {
        FormView v = newBill();
        quoted(v, f.usd, f.cny, f.axis1, "exRate", "7.10", "7.12", "7.1310", "7.1510");
        quoted(v, f.eur, f.usd, f.axis1, "exRate", "1.08", "1.09", "1.0810", "1.0910");
        int x = pair(v, f.eur, f.cny);
        define(v, x, "spotmethod", "crossExRate", "fowardmethod", "crossExRate", "midcurrency", f.usd.getPkValue(),
            "dateaxis", f.axis1.getPkValue(), "rateaccuracy", 4);
        // Selecting the output tab builds the output; the cross works row by row, so Spot buy is
        // 1.08 × 7.10 = 7.6680 and the Today rows of both legs are multiplied as well.
        v.selectTab("tabap", "quoteoutputpage");
        // EUR/CNY = EUR/USD x USD/CNY, side by side
        assertTrue(out(v).endsWith("EUR/CNY Today 03-14 7.6628/7.7555/7.7091;EUR/CNY Spot 03-18 7.6680/7.7608/7.7144;"
            + "EUR/CNY 1m 04-18 7.7086/7.8017/7.7551;"), out(v));
    }

    /** Simple-rate discount factor over ACT/365. */
    static double df(double rate, int days) {
        // The rate is in percent; for example, df(5, 35) = 1 / (1 + 0.05 × 35 / 365) ≈ 0.99523.
        return 1 / (1 + rate / 100 * days / 365);
    }

    @Test
    void yieldCurveDeduction() {
        // Flat curves: USD at 5% and CNY at 2% for both 1m and 3m, so the 35-day 1m point reads
        // the same rate.
        DynamicObject lc = f.curve(f.usd, "1m", "5", "3m", "5");
        DynamicObject rc = f.curve(f.cny, "1m", "2", "3m", "2");
        FormView v = newBill();
        int r = pair(v, f.usd, f.cny);
        define(v, r, "fowardmethod", "ycDeduction", "dateaxis", f.axis1.getPkValue(), "lcuryieldcurve", lc.getPkValue(),
            "rcuryieldcurve", rc.getPkValue(), "rateaccuracy", 6);
        prices(v, 0, false, "7.10", "7.12");
        v.selectTab("tabap", "quoteoutputpage");
        // Today = Spot x rDf/lDf over the 4 days to spot; 1m (35 days) = Today x lDf/rDf
        double today = 7.10 * df(2, 4) / df(5, 4);
        double fwd = today * df(5, 35) / df(2, 35);
        assertEquals(today, ((BigDecimal) in(v, "output_buyprice", 0)).doubleValue(), 1e-5);
        assertEquals(fwd, ((BigDecimal) in(v, "output_buyprice", 2)).doubleValue(), 1e-5);
        // rateaccuracy 6 gives the output prices scale 6.
        assertEquals(6, ((BigDecimal) in(v, "output_midprice", 2)).scale());
    }

    @Test
    void newCalendarOrCurveRebuildsOutput() {
        DynamicObject lc = f.curve(f.usd, "1m", "5");
        FormView v = newBill();
        int r = pair(v, f.usd, f.cny);
        define(v, r, "fowardmethod", "ycDeduction", "dateaxis", f.axis1.getPkValue(), "lcuryieldcurve", lc.getPkValue(),
            "rcuryieldcurve", f.curve(f.cny, "1m", "2").getPkValue(), "rateaccuracy", 6);
        prices(v, 0, false, "7.10", "7.12");
        v.selectTab("tabap", "quoteoutputpage");
        // the holiday calendar moves spot to Wed 03-19, 5 days from Today
        v.set("workcalendar", r, List.of(f.calendar));
        assertEquals(day("2025-03-19"), in(v, "date", 0));
        v.selectTab("tabap", "quoteoutputpage");
        assertEquals(day("2025-03-19"), in(v, "output_date", 1));
        assertEquals(7.10 * df(2, 5) / df(5, 5), ((BigDecimal) in(v, "output_buyprice", 0)).doubleValue(), 1e-5);
        // A new left curve at 4% changes only the lDf side on the next build; the later right
        // curve at 3% changes rDf.
        v.set("lcuryieldcurve", r, f.curve(f.usd, "1m", "4").getPkValue());
        v.selectTab("tabap", "quoteoutputpage");
        assertEquals(7.10 * df(2, 5) / df(4, 5), ((BigDecimal) in(v, "output_buyprice", 0)).doubleValue(), 1e-5);
        v.set("rcuryieldcurve", r, f.curve(f.cny, "1m", "3").getPkValue());
        v.selectTab("tabap", "quoteoutputpage");
        assertEquals(7.10 * df(3, 5) / df(4, 5), ((BigDecimal) in(v, "output_buyprice", 0)).doubleValue(), 1e-5);
    }

    @Test
    void sameDayTermsAndOutputTabChecks() {
        // 32d (Sat 04-19) and 34d both fall on Mon 04-21: the longer term stays
        DynamicObject axis = axis("AXD", "32d", "34d");
        FormView v = newBill();
        // Three price pairs fill Spot, 32d and 34d; dropping 32d leaves Today, Spot and 34d.
        quoted(v, f.usd, f.cny, axis, "exRate", "7.10", "7.12", "7.13", "7.15", "7.14", "7.16");
        v.selectTab("tabap", "quoteoutputpage");
        assertTrue(out(v).endsWith("USD/CNY 34d 04-21 7.1400/7.1600/7.1500;"), out(v));
        assertEquals(3, v.getModel().getEntryRowCount("quoteoutput"), out(v));
        assertTrue(noticed(v, "存在相同日期的数据，系统默认保留期限最大的数据。"));
        // a buy above sell clears the output; an incomplete row is named
        v.enter("buyprice", 0, "7.13");
        v.enter("sellprice", 2, null);
        v.selectTab("tabap", "quoteoutputpage");
        assertEquals(0, v.getModel().getEntryRowCount("quoteoutput"));
        assertTrue(noticed(v, "USD/CNY期限为  Spot  的买入价大于卖出价，数据错误。"), v.getNotices().toString());
        assertTrue(noticed(v, "USD/CNY 34d 行数据未录入完整。"));
    }

    /** EUR/CNY as a spot-only cross through USD over two spot-only legs (pair, buy, sell); returns its Spot output. */
    String crossSpot(String leg1, String buy1, String sell1, String leg2, String buy2, String sell2) {
        FormView v = newBill();
        Map<String, DynamicObject> cur = Map.of("USD", f.usd, "EUR", f.eur, "CNY", f.cny);
        for (String[] leg : new String[][]{{leg1, buy1, sell1}, {leg2, buy2, sell2}}) {
            // Splits a code like "EUR/USD" into its two currency codes around the slash.
            pair(v, cur.get(leg[0].substring(0, 3)), cur.get(leg[0].substring(4)));
            // Each spot-only leg adds one input row, so the last row is the leg just added.
            prices(v, v.getModel().getEntryRowCount("quoteinput") - 1, false, leg[1], leg[2]);
        }
        int x = pair(v, f.eur, f.cny);
        define(v, x, "spotmethod", "crossExRate", "midcurrency", f.usd.getPkValue(), "rateaccuracy", 4);
        v.selectTab("tabap", "quoteoutputpage");
        String all = out(v);
        // Skips the legs' rows, which are output before the cross.
        return all.substring(all.indexOf("EUR/CNY"));
    }

    @Test
    void crossRowAboveItsSpotOnlyLegs() {
        FormView v = newBill();
        // The cross is defined first; once it is set to crossExRate it has no input row, so rows 0
        // and 1 are the EUR/USD and USD/CNY Spot rows.
        int x = pair(v, f.eur, f.cny);
        pair(v, f.eur, f.usd);
        pair(v, f.usd, f.cny);
        define(v, x, "spotmethod", "crossExRate", "midcurrency", f.usd.getPkValue(), "rateaccuracy", 4);
        prices(v, 0, false, "1.08", "1.09");
        prices(v, 1, false, "7.10", "7.12");
        v.selectTab("tabap", "quoteoutputpage");
        assertTrue(out(v).endsWith("EUR/CNY Spot 03-18 7.6680/7.7608/7.7144;"), out(v));
    }

    @Test
    void crossFormulas() {
        // EUR/USD / CNY/USD: buy over the divisor's sell
        assertEquals("EUR/CNY Spot 03-18 7.5000/7.7305/7.6140;", crossSpot("EUR/USD", "1.08", "1.09", "CNY/USD", "0.141", "0.144"));
        // USD/CNY / USD/EUR
        assertEquals("EUR/CNY Spot 03-18 7.6344/7.7391/7.6865;", crossSpot("USD/EUR", "0.92", "0.93", "USD/CNY", "7.10", "7.12"));
        // 1 / USD/EUR / CNY/USD
        assertEquals("EUR/CNY Spot 03-18 7.4671/7.7089/7.5865;", crossSpot("USD/EUR", "0.92", "0.93", "CNY/USD", "0.141", "0.144"));
    }
}
