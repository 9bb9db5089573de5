/*
 * Drives the md_forexquote bill through the stub form view. Each define row picks a currency pair
 * and its spot and forward settings, and these generate a block of quoteinput rows, one for Spot
 * plus one per date-axis term, whose dates follow from the issue time, spot delay and work
 * calendar. The tests also cover price checks, date rules and the F7 lookups. All data comes from
 * a fixture that resets the store before every test.
 */
package kd.tmc.md.formplugin.forex;

import static kd.tmc.md.formplugin.forex.ForexQuoteFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.stub.FormView;

class ForexQuoteEditTest {
    /**
     * Rebuilt before each test, so every test starts from an empty store with the same currencies,
     * calendar and axes.
     */
    ForexQuoteFixture f;

    @BeforeEach
    void setUp() {
        f = new ForexQuoteFixture();
    }

    @Test
    void pickPairThroughCurrencyList() {
        FormView v = newBill();
        int row = v.addRow("define");
        v.click("quotetype", row);
        FormView list = v.getShownForms().get(0);
        ListShowParameter lp = (ListShowParameter) list.getFormShowParameter();
        assertEquals("bd_currency_tc", lp.getFormId());
        assertTrue(lp.isMultiSelect());
        assertNotNull(lp.getListFilterParameter().getFilter());
        // The currency list offers all three saved currencies, in the order they were saved.
        assertEquals(List.of("USD", "CNY", "EUR"), list.getListRows().stream().map(c -> c.getString("number")).toList());
        // With two rows returned, the first becomes the buy currency and the second the sell
        // currency, giving the "USD/CNY" label.
        list.returnRows(f.usd.getPkValue(), f.cny.getPkValue());
        assertEquals("USD/CNY", in(v, "quotetype", row));
        assertEquals("USD", ((DynamicObject) in(v, "currency", row)).getString("number"));
        assertEquals("CNY", ((DynamicObject) in(v, "sellcurrency", row)).getString("number"));
        // a single currency picks nothing
        v.click("quotetype", row);
        // get(1) is the second list that was shown; returning one currency leaves the pair as it
        // was.
        v.getShownForms().get(1).returnRows(f.eur.getPkValue());
        assertEquals("USD/CNY", in(v, "quotetype", row));
    }

    /**
     * Renders the input entry as "pair term MM-dd;" per row, with "-" for an empty date, so a
     * whole block can be compared in one assertion.
     */
    static String dates(FormView v) {
        StringBuilder sb = new StringBuilder();
        for (DynamicObject r : v.getModel().getEntryEntity("quoteinput")) {
            sb.append(r.getString("input_quotetype")).append(' ').append(r.getString("term")).append(' ')
                .append(r.getDate("date") == null ? "-" : new java.text.SimpleDateFormat("MM-dd").format(r.getDate("date"))).append(';');
        }
        return sb.toString();
    }

    @Test
    void defineRowsDriveInputRows() {
        FormView v = newBill();
        int r0 = v.addRow("define");
        v.set("workcalendar", r0, List.of(f.calendar));
        pick(v, r0, f.usd, f.cny);
        // Friday 03-14 plus two working days, skipping the calendar's Monday holiday, gives Wed
        // 03-19.
        assertEquals("USD/CNY Spot 03-19;", dates(v));
        define(v, r0, "fowardmethod", "specify", "fowardquotation", "exRate", "dateaxis", f.axis3.getPkValue());
        // Terms count from spot 03-19: 1m reaches Saturday 04-19 and rolls to Monday 04-21, while
        // 06-19 and 09-19 already fall on weekdays.
        assertEquals("USD/CNY Spot 03-19;USD/CNY 1m 04-21;USD/CNY 3m 06-19;USD/CNY 6m 09-19;", dates(v));
        assertEquals(4, in(v, "inputcount", r0));
        // Under the default date rule the computed dates stay locked on the Spot row and on the
        // last term row alike.
        assertFalse(v.isEnabled("date", 0) || v.isEnabled("date", 3));
        // Row 1 is the 1m row; its mid of 7.10 and 7.12 is 7.11, which is checked later.
        prices(v, 1, false, "7.10", "7.12");
        // a second pair, spot only; a third, cross spot with no forward: no rows
        int r1 = pair(v, f.eur, f.cny);
        int r2 = pair(v, f.usd, f.eur);
        v.set("spotmethod", r2, "crossExRate");
        assertEquals(1, in(v, "inputcount", r1));
        // Cross spot with no forward method generates no input rows at all.
        assertEquals(0, in(v, "inputcount", r2));
        // EUR/CNY has no calendar, so Monday counts as a working day and its spot is Tue 03-18.
        assertEquals("USD/CNY Spot 03-19;USD/CNY 1m 04-21;USD/CNY 3m 06-19;USD/CNY 6m 09-19;EUR/CNY Spot 03-18;", dates(v));
        // another axis keeps the price of a term still present
        v.set("dateaxis", r0, f.axis1.getPkValue());
        // Axis AX1 holds only 1m, so the 3m and 6m rows go while the 1m row keeps its 7.11 mid.
        assertEquals("USD/CNY Spot 03-19;USD/CNY 1m 04-21;EUR/CNY Spot 03-18;", dates(v));
        assertEquals(0, dec("7.11").compareTo((BigDecimal) in(v, "midprice", 1)));
        // issue time and spot delay recompute the dates
        v.enter("issuetime", "2025-03-18 09:00:00");
        v.set("spotdelay", r1, 1);
        // From Tue 03-18 the calendar pair's spot moves to 03-20, EUR/CNY with one day of delay
        // gets 03-19, and 1m from 03-20 lands on Sunday 04-20 and rolls to 04-21.
        assertEquals("USD/CNY Spot 03-20;USD/CNY 1m 04-21;EUR/CNY Spot 03-19;", dates(v));
        // a pair already defined, or its reverse, is refused; the row keeps its block and prices
        prices(v, 2, false, "7.70", "7.72");
        // CNY/USD is the reverse of the existing USD/CNY, so the pick is refused.
        pick(v, r1, f.cny, f.usd);
        assertTrue(noticed(v, "该货币对已存在报价方式，请重新选择。"));
        assertEquals("EUR/CNY", in(v, "quotetype", r1));
        assertEquals("USD/CNY Spot 03-20;USD/CNY 1m 04-21;EUR/CNY Spot 03-19;", dates(v));
        assertEquals(0, dec("7.71").compareTo((BigDecimal) in(v, "midprice", 2)));
        // deleting a define row removes its block
        v.deleteRows("define", r0);
        assertEquals("EUR/CNY Spot 03-19;", dates(v));
    }

    @Test
    void enteringPricesAndDates() {
        FormView v = newBill();
        int r0 = pair(v, f.usd, f.cny);
        define(v, r0, "fowardmethod", "specify", "fowardquotation", "point", "dateaxis", f.axis1.getPkValue());
        prices(v, 0, false, "7.10", "7.12");
        prices(v, 1, true, "20", "30");
        assertEquals(0, dec("7.11").compareTo((BigDecimal) in(v, "midprice", 0)));
        assertEquals(0, dec("25").compareTo((BigDecimal) in(v, "midpoints", 1)));
        assertFalse(noticed(v, "买入价大于卖出价"));
        // the input page: Spot edits prices, point-mode terms edit points; an empty define row is named
        v.addRow("define");
        v.selectTab("tabap", "quoteinputpage");
        assertTrue(v.isEnabled("buyprice", 0) && !v.isEnabled("buypoints", 0));
        assertTrue(!v.isEnabled("buyprice", 1) && v.isEnabled("buypoints", 1));
        assertTrue(noticed(v, "第2行定义【货币对报价方式】、【远期汇率录入方式】或【远期汇率日期轴】为空"));
        // spot plus points: buy 7.10 + 0.0300 above sell 7.12 + 0.0010
        prices(v, 1, true, "300", "10");
        assertTrue(noticed(v, "USD/CNY在1m期限的买入价大于卖出价，请检查"));
        v.enter("buyprice", 0, "7.20");
        assertTrue(noticed(v, "买入价大于卖出价，数据错误。"));
        // the specify date rule unlocks the dates and checks them
        v.set("daterule", r0, "specify");
        assertNull(in(v, "date", 0));
        assertTrue(v.isEnabled("date", 0) && v.isEnabled("date", 1));
        // Without a calendar the allowed spot dates are 03-14, 03-17 and 03-18, so 03-19 is
        // rejected and the cell is cleared.
        v.enter("date", 0, "2025-03-19");
        assertTrue(noticed(v, "Spot行输入的日期必须在录入的发布日+0,1,2个工作日内。"));
        assertNull(in(v, "date", 0));
        v.enter("date", 0, "2025-03-18");
        assertEquals(day("2025-03-18"), in(v, "date", 0));
        // The 1m date must be later than the Spot date of 03-18, so an equal date is cleared.
        v.enter("date", 1, "2025-03-18");
        assertTrue(noticed(v, "输入的日期必须大于上一日期。"));
        assertNull(in(v, "date", 1));
        // Clearing the issue time is refused and the typed value comes back.
        v.enter("issuetime", null);
        assertTrue(noticed(v, "发布时间不能为空。"));
        assertEquals(day(ISSUE), v.getModel().getValue("issuetime"));
    }

    @Test
    void spotDateCheckUsesItsOwnPairsCalendar() {
        // EUR/CNY (no calendar) has its Spot at input row 2, where define row 2 holds the holiday calendar
        FormView v = newBill();
        define(v, pair(v, f.usd, f.cny), "fowardmethod", "specify", "fowardquotation", "exRate", "dateaxis", f.axis1.getPkValue());
        v.set("daterule", pair(v, f.eur, f.cny), "specify");
        v.set("workcalendar", pair(v, f.usd, f.eur), List.of(f.calendar));
        v.enter("date", 2, "2025-03-19");
        assertTrue(noticed(v, "Spot行输入的日期必须在录入的发布日+0,1,2个工作日内。"));
        assertNull(in(v, "date", 2));
    }

    @Test
    void forwardTermsCountFromSpotDateWithoutSpotRow() {
        // cross spot, specified forward: no Spot row, the terms count from spot Tue 03-18
        FormView v = newBill();
        int r = pair(v, f.usd, f.cny);
        define(v, r, "spotmethod", "crossExRate", "fowardmethod", "specify", "fowardquotation", "exRate", "dateaxis", f.axis3.getPkValue());
        // Spot Tue 03-18 without a calendar: 1m is Fri 04-18, 3m is Wed 06-18 and 6m is Thu 09-18.
        String expected = "USD/CNY 1m 04-18;USD/CNY 3m 06-18;USD/CNY 6m 09-18;";
        assertEquals(expected, dates(v));
        // After the delay moves to 1 and back to 2, the dates must equal the first ones.
        v.set("spotdelay", r, 1);
        v.set("spotdelay", r, 2);
        assertEquals(expected, dates(v));
    }

    @Test
    void yieldCurveAndMidCurrencyLookups() {
        f.curve(f.usd, "3m", "5");
        f.curve(f.cny, "3m", "2");
        FormView v = newBill();
        int r0 = v.addRow("define");
        // With no pair chosen, the curve lookup opens nothing and asks for a quote type first.
        assertNull(v.openF7("lcuryieldcurve", r0));
        assertTrue(noticed(v, "请选择报价方式。"));
        pick(v, r0, f.usd, f.cny);
        // The left-currency curve list shows only curves in the pair's first currency, and the
        // right-currency list only curves in its second.
        FormView curves = v.openF7("lcuryieldcurve", r0);
        assertEquals(List.of("USD"), curves.getListRows().stream().map(c -> c.getDynamicObject("currency").getString("number")).toList());
        curves = v.openF7("rcuryieldcurve", r0);
        assertEquals(List.of("CNY"), curves.getListRows().stream().map(c -> c.getDynamicObject("currency").getString("number")).toList());
        pair(v, f.usd, f.eur);
        pair(v, f.eur, f.cny);
        pair(v, f.eur, f.usd);
        // Of the other rows' pairs, only EUR is paired with both USD and CNY, and it is the single
        // mid currency offered.
        FormView mids = v.openF7("midcurrency", r0);
        assertEquals(List.of("EUR"), mids.getListRows().stream().map(c -> c.getString("number")).toList());
    }
}
