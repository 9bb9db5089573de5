/*
 * Tests the home-page yield-curve card in two parts: how the chosen curve is kept as the "yield"
 * setting, and the zero-rate line the card draws for it. Each test saves curves with the curve()
 * helper, opens the card, changes its yieldcurve field and then reads the stored setting or the
 * chart named pointlinechartap. Expected values are built as offsets from TODAY and from cashZero,
 * which turns the saved cash rates into annual zero rates.
 */
package kd.tmc.md.formplugin.home;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.Chart;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.helper.YieldCurveHelper;

class AppHomeYieldTest {

    /**
     * Every expected date and year fraction is an offset from this single value.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @BeforeEach
    void reset() {
        // Clears saved records, so curves and settings from one test cannot reach the next.
        Store.reset();
    }

    private static Date date(LocalDate d) {
        // Midnight in the system zone, which is how the helper's dates are built for the structure
        // rows below.
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** An ACT/365, annually compounded curve of cash rows "term:rate" (a "!" prefix leaves the row unflagged). */
    private static DynamicObject curve(String... rows) {
        DynamicObject c = Store.newObject("md_yieldline");
        c.set("basis", "A365");
        c.set("frequency", "year");
        c.set("bootstrap", "OnYield");
        for (String r : rows) {
            DynamicObject row = c.getDynamicObjectCollection("fintoolentry").addNew();
            row.set("fintool_fin", "Cash");
            // For "!5y:6" the flag is false, so the row is kept on the curve but does not set the
            // chart's end.
            row.set("isforcurve_fin", !r.startsWith("!"));
            // The "!" is removed before splitting, so "!5y:6" gives the term "5y".
            row.set("term_fin", r.replace("!", "").split(":")[0]);
            // The rate is split from the raw string; the "!" comes before the colon, so "!5y:6"
            // still gives 6.
            row.set("midrate_fin", new BigDecimal(r.split(":")[1]));
        }
        Store.save(c);
        return c;
    }

    private static DynamicObject setting(String type, DynamicObject curve) {
        DynamicObject s = Store.newObject("md_apphome_setting");
        s.set("type", type);
        s.set("yieldcurve", curve);
        Store.save(s);
        return s;
    }

    private static FormView openCard() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("md_apphome_setting_yield");
        return FormView.open(p);
    }

    private static Chart chart(FormView v) {
        return v.getControl("pointlinechartap");
    }

    private static String label(LocalDate d) {
        return d.toString();
    }

    /** Annual zero rate (percent, scale 4) of a simple cash rate r (percent) from today to d, ACT/365. */
    private static BigDecimal cashZero(double r, LocalDate d) {
        // Year fraction under ACT/365: 92 days gives t ≈ 0.2521.
        double t = ChronoUnit.DAYS.between(TODAY, d) / 365.0;
        // Converts simple interest to annual compounding: for r = 3 over 92 days, (1 +
        // 0.03·0.2521)^(1/0.2521) − 1 gives about 3.0338. Scale 4 matters because
        // BigDecimal.equals compares scale as well as value.
        return BigDecimal.valueOf((Math.pow(1 + r / 100 * t, 1 / t) - 1) * 100).setScale(4, RoundingMode.HALF_UP);
    }

    private static DynamicObject stored(String type) {
        // Exactly one record per type proves that choosing a curve updates the setting rather than
        // adding a new one.
        DynamicObject[] s = Store.load("md_apphome_setting", new QFilter[]{new QFilter("type", "=", type)}, null, 0);
        assertEquals(1, s.length);
        return s[0];
    }

    /** Job 3: the last chosen curve comes back without an event; choosing another replaces the setting. */
    @Test
    void cardSetting() {
        DynamicObject c1 = curve("3m:3", "1y:4");
        DynamicObject c2 = curve("6m:2");
        // A "forex" setting on the same curve shows that the card reads and writes only the
        // "yield" type.
        DynamicObject forex = setting("forex", c1);
        Object saved = setting("yield", c1).getPkValue();
        FormView v = openCard();
        assertEquals(c1.getPkValue(), ((DynamicObject) v.getModel().getValue("yieldcurve")).getPkValue());
        // Opening the card alone keeps the same stored record.
        assertEquals(saved, stored("yield").getPkValue());

        // The choice is stored as soon as the field changes, with no save step.
        v.set("yieldcurve", c2.getPkValue());
        assertEquals(c2.getPkValue(), stored("yield").getDynamicObject("yieldcurve").getPkValue());
        assertEquals(forex.getPkValue(), stored("forex").getPkValue());
        // Clearing the field leaves the last stored curve in place.
        v.set("yieldcurve", null);
        assertEquals(c2.getPkValue(), stored("yield").getDynamicObject("yieldcurve").getPkValue());
    }

    /** Job 4: no curve, no line; one line of zero rates, daily from tomorrow to a year past the longest flagged term, on open and on change. */
    @Test
    void cardChart() {
        // The longest flagged term is 1y, because 5y is unflagged, so the line ends a year later
        // at TODAY + 2 years.
        DynamicObject c1 = curve("3m:3", "1y:4", "!5y:6");
        DynamicObject c2 = curve("6m:2", "3y:5");
        FormView v = openCard();
        // With no curve chosen the chart has no series.
        assertTrue(chart(v).getSeries().isEmpty());

        v.set("yieldcurve", c1.getPkValue());
        Chart ch = chart(v);
        List<String> xs = ch.getXAxis().getCategorys();
        LocalDate end = TODAY.plusYears(2);
        // Daily points from tomorrow through the end date inclusive equal the day count between
        // TODAY and end, for example 730.
        assertEquals(ChronoUnit.DAYS.between(TODAY, end), xs.size());
        assertEquals(label(TODAY.plusDays(1)), xs.get(0));
        assertEquals(label(end), xs.get(xs.size() - 1));
        assertEquals(1, ch.getSeries().size());
        Number[] ys = ch.getSeries().get(0).getData();
        assertEquals(xs.size(), ys.length);
        // At each cash node the drawn zero rate must match the node's rate converted by cashZero:
        // 3 at 3 months and 4 at 1 year.
        for (LocalDate node : new LocalDate[]{TODAY.plusMonths(3), TODAY.plusYears(1)}) {
            double r = node.equals(TODAY.plusYears(1)) ? 4 : 3;
            assertEquals(cashZero(r, node), ys[xs.indexOf(label(node))]);
        }

        // a card opened later draws the restored curve's line
        v = openCard();
        assertArrayEquals(ys, chart(v).getSeries().get(0).getData());

        // over two years: monthly points to a year past 3y
        v.set("yieldcurve", c2.getPkValue());
        xs = chart(v).getXAxis().getCategorys();
        assertEquals(48, xs.size());
        assertEquals(label(TODAY.plusMonths(1)), xs.get(0));
        assertEquals(label(TODAY.plusYears(4)), xs.get(47));
        assertEquals(1, chart(v).getSeries().size());
        // Index 5 is TODAY + 6 months, the 6m node at rate 2.
        assertEquals(cashZero(2, TODAY.plusMonths(6)), chart(v).getSeries().get(0).getData()[5]);
    }

    /** Term-structure rows saved with the curve (built on an older reference date) must not bend today's line. */
    @Test
    void savedStructRowsDoNotChangeTheLine() {
        DynamicObject c = curve("3m:3", "1y:4");
        FormView v = openCard();
        v.set("yieldcurve", c.getPkValue());
        Number[] fresh = chart(v).getSeries().get(0).getData();

        List<Date> dates = new ArrayList<>();
        Map<Date, BigDecimal> dfs = new HashMap<>();
        // Fills dates and dfs with discount factors built from a reference date 40 days back.
        // These are then stored as the curve's structure rows.
        YieldCurveHelper.fillAllDFByFintool(false, "OnYield", date(TODAY.minusDays(40)), BasisEnum.A365, PayFrequeEnum.year,
                null, null, null, c.getDynamicObjectCollection("fintoolentry"), dates, dfs);
        for (Date d : dates) {
            DynamicObject row = c.getDynamicObjectCollection("structentry").addNew();
            row.set("date_struct", d);
            row.set("implieddf_struct", dfs.get(d));
        }
        Store.save(c);
        // Clearing and then choosing the curve again makes the second set a real change, so the
        // line is redrawn from the re-saved curve.
        v.set("yieldcurve", null);
        v.set("yieldcurve", c.getPkValue());
        // An identical line shows that the card rebuilds from the cash rows for today and ignores
        // the stored structure rows.
        assertArrayEquals(fresh, chart(v).getSeries().get(0).getData());
    }
}
