/*
 * Builds the md_yieldline curves used by the yield curve tests and holds small helpers for opening
 * them and reading values. curve() first saves a work calendar and a date axis, then saves a curve
 * that refers to both along with the given instrument rows. open() loads a curve by pk, and
 * openNew() shows an empty form. The read helpers expect Store.reset to have run, and they read
 * the last shown form and the last notice.
 */
package kd.tmc.md.formplugin.yieldcurve;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

/** A yield curve made in the store: 2025-01-15, ACT/365, annual, a calendar with 2025-04-15 off, a date axis. */
final class YieldCurveFixture {

    /**
     * All tests measure days from this reference date. Terms are counted from it.
     */
    static final Date REF = d("2025-01-15");

    private YieldCurveFixture() {
    }

    static Date d(String iso) {
        // Gives midnight in the JVM default zone, which lets these dates compare equal to the date
        // values the model holds.
        return Date.from(LocalDate.parse(iso).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Saves a curve with the given rows (each: tool, term, then field/value pairs) and returns its pk. */
    static Object curve(Object[]... rows) {
        DynamicObject cal = Store.newObject("bd_workcalendar");
        cal.set("number", "CN");
        DynamicObject off = cal.getDynamicObjectCollection("entryentity").addNew();
        // This is the calendar's only non-working date, so the cash 3m end on 15 Apr rolls to the
        // 16th.
        off.set("date", d("2025-04-15"));
        off.set("isworkday", false);
        DynamicObject axis = Store.newObject("tbd_dateaxis");
        axis.set("number", "STD");
        // These four points produce the four zero-entry rows expected on the zero tab.
        for (String p : new String[]{"1m", "6m", "1y", "18m"}) {
            axis.getDynamicObjectCollection("entrys").addNew().set("point", p);
        }
        // The calendar and axis are saved first so that the curve's references to them resolve on
        // load.
        Store.save(cal, axis);
        DynamicObject c = Store.newObject("md_yieldline");
        c.set("number", "CNY-T");
        c.set("referdate", REF);
        c.set("bootstrap", "OnForward");
        c.set("basis", "A365");
        c.set("frequency", "year");
        c.set("interptype", "linear");
        c.set("bonddealtype", "bond");
        c.set("adjustmethod", "forward");
        // The work calendar field is multi-valued and takes a list.
        c.set("workcalendar", List.of(cal));
        c.set("dateaxis", axis);
        for (Object[] r : rows) {
            DynamicObject row = c.getDynamicObjectCollection("fintoolentry").addNew();
            row.set("fintool_fin", r[0]);
            row.set("term_fin", r[1]);
            row.set("adjmethod_fin", "forward");
            row.set("ismidrate_fin", true);
            // Only bonds get a row basis. Every other tool starts with none.
            row.set("basis_fin", "Bond".equals(r[0]) ? "A365" : null);
            for (int i = 2; i < r.length; i += 2) {
                // Non-Integer numbers are made into BigDecimal from their string form, so 2.2
                // stays exactly 2.2. Integers such as a row offset stay as they are, and dates and
                // strings pass through unchanged.
                row.set((String) r[i], r[i + 1] instanceof Number n && !(r[i + 1] instanceof Integer) ? new BigDecimal(n.toString()) : r[i + 1]);
            }
        }
        Store.save(c);
        return c.getPkValue();
    }

    /** Cash 1m and 3m, a Mar2025 future, a 2y swap and a 1y annual 3% bond. */
    static Object standardCurve() {
        // The five rows here lead to the five structure dates the other tests expect.
        return curve(new Object[]{"Cash", "1m", "midrate_fin", 2.0},
                new Object[]{"Cash", "3m", "midrate_fin", 2.2},
                new Object[]{"Future", "3m", "futurecontract_fin", "Mar2025", "futureenddate_fin", "thirdWednesday", "price_fin", 97.5, "midrate_fin", 2.5},
                new Object[]{"Swap", "2y", "midrate_fin", 2.8, "freq_fin", "year"},
                new Object[]{"Bond", "1y", "midrate_fin", 2.9, "couponrate_fin", 3.0, "freq_fin", "year",
                    "issuedate_fin", REF, "enddate_fin", d("2026-01-15"), "price_fin", 100.15});
    }

    static FormView open(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("md_yieldline");
        p.setPkId(pk);
        // Opened as a bill, so the saved curve is loaded along with its rows.
        return FormView.open(p);
    }

    /**
     * No pk is set, so the form opens blank. Tests set the reference date themselves.
     */
    static FormView openNew() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("md_yieldline");
        return FormView.open(p);
    }

    static FormView last(FormView v) {
        // This is the newest form shown from v, which is how the tests reach dialogs and copies.
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    static double num(FormView v, String key, int row) {
        // Assumes the value is a BigDecimal. A null or other type throws instead of returning a
        // number.
        return ((BigDecimal) v.getModel().getValue(key, row)).doubleValue();
    }

    static String lastNotice(FormView v) {
        // Returns null when v has shown no notice.
        return v.getNotices().isEmpty() ? null : v.getNotices().get(v.getNotices().size() - 1).text();
    }
}
