/*
 * Checks the zero-rate entry on the tabzerorate page and the md_yieldcurve_date dialog. Opening
 * the tab fills one row per date-axis point, each dated by the header's date adjustment and
 * calendar. Axis dates that match curve dates copy the structure factors and rates, and other
 * dates are interpolated or extrapolated. Header changes to adjustment, axis or calendar rebuild
 * the rows. The dialog adds one picked date in date order, ignores duplicates, and refuses to
 * close without a date.
 */
package kd.tmc.md.formplugin.yieldcurve;

import static kd.tmc.md.formplugin.yieldcurve.YieldCurveFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

/** Job 4: the zero-rate entry on its tab and the date dialog md_yieldcurve_date. */
class YieldCurveZeroTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    private static Object date(FormView v, int row) {
        return v.getModel().getValue("date_zero", row);
    }

    @Test
    void theZeroTabFillsOneRowPerAxisPointAndFollowsTheHeader() {
        FormView v = open(standardCurve());
        v.selectTab("tabap", "tabzerorate");
        assertEquals(4, v.getModel().getEntryRowCount("zeroentry"));
        // From 15 Jan: 1m is Saturday 15 Feb, rolled forward to Monday 17 Feb. 6m, 1y and 18m land
        // on working days.
        assertEquals(List.of(d("2025-02-17"), d("2025-07-15"), d("2026-01-15"), d("2026-07-15")),
                List.of(date(v, 0), date(v, 1), date(v, 2), date(v, 3)));
        // axis points on curve dates read the structure's factors and rates
        assertEquals(num(v, "implieddf_struct", 0), num(v, "disfactor_zero", 0), 1e-12);
        // Zero row 2 (2026-01-15) is the same date as structure row 3.
        assertEquals(num(v, "zerorate_struct", 3), num(v, "zerorate_zero", 2), 1e-9);
        // 15 Jul 2025 falls between the structure dates 19 Jun 2025 and 15 Jan 2026, so its factor
        // lies between theirs.
        assertTrue(num(v, "disfactor_zero", 1) < num(v, "implieddf_struct", 2) && num(v, "disfactor_zero", 1) > num(v, "implieddf_struct", 3));
        // The tab's basis, frequency and interpolation fields copy the curve header.
        assertEquals(List.of("A365", "year", "linear"),
                List.of(v.getModel().getValue("basis_a"), v.getModel().getValue("frequency_a"), v.getModel().getValue("interptype_a")));
        // preceding adjustment: 1m is Friday 14 Feb, before the first node: simple interest at the first cash rate
        v.set("adjustmethod", "backward");
        assertEquals(d("2025-02-14"), date(v, 0));
        // From 15 Jan to 14 Feb is 30 days at 2%.
        assertEquals(1 / (1 + 0.02 * 30 / 365), num(v, "disfactor_zero", 0), 1e-10);
        DynamicObject axis = Store.newObject("tbd_dateaxis");
        axis.getDynamicObjectCollection("entrys").addNew().set("point", "2y");
        Store.save(axis);
        v.set("dateaxis", axis.getPkValue());
        assertEquals(1, v.getModel().getEntryRowCount("zeroentry"));
        // The only point is 2y, 2027-01-15, which is the last structure date.
        assertEquals(num(v, "implieddf_struct", 4), num(v, "disfactor_zero", 0), 1e-12);
        v.deleteRows("zeroentry", 0);
        // Clearing the calendar rebuilds the entry even after its row was deleted.
        v.set("workcalendar", List.of());
        assertEquals(d("2027-01-15"), date(v, 0));
    }

    @Test
    void theDateDialogInsertsAPickedDateInOrder() {
        FormView v = open(standardCurve());
        v.selectTab("tabap", "tabzerorate");
        assertTrue(v.invokeOperation("insertdate").isSuccess());
        FormView dlg = last(v);
        assertEquals("md_yieldcurve_date", dlg.getFormShowParameter().getFormId());
        // The earliest pickable date is the day after the reference date.
        assertEquals(d("2025-01-16"), ((DateTimeEdit) dlg.getControl("date")).getMinDate());
        dlg.click("btnok");
        assertEquals("请选择日期。", lastNotice(dlg));
        assertFalse(dlg.isClosed());
        dlg.set("date", d("2025-09-01"));
        dlg.click("btnok");
        assertTrue(dlg.isClosed());
        assertEquals(5, v.getModel().getEntryRowCount("zeroentry"));
        // 1 Sep 2025 sorts between 15 Jul 2025 and 15 Jan 2026, so it becomes row 2.
        assertEquals(d("2025-09-01"), date(v, 2));
        double df = num(v, "disfactor_zero", 2);
        assertTrue(df < num(v, "disfactor_zero", 1) && df > num(v, "disfactor_zero", 3));
        assertTrue(num(v, "zerorate_zero", 2) > 0);
        // a date already there is ignored
        v.invokeOperation("insertdate");
        last(v).set("date", d("2026-01-15"));
        last(v).click("btnok");
        assertEquals(5, v.getModel().getEntryRowCount("zeroentry"));
        // a date past every row is appended, at the flat zero rate of the last node
        v.invokeOperation("insertdate");
        last(v).set("date", d("2027-03-01"));
        last(v).click("btnok");
        assertEquals(6, v.getModel().getEntryRowCount("zeroentry"));
        assertEquals(d("2027-03-01"), date(v, 5));
        int lastNode = v.getModel().getEntryRowCount("structentry") - 1;
        // Past the last node, the zero rate is held flat at the last structure rate.
        assertEquals(num(v, "zerorate_struct", lastNode), num(v, "zerorate_zero", 5), 1e-6);
    }

    @Test
    void fewerThanTwoDiscountFactorsLeaveTheZeroEntryEmpty() {
        FormView v = open(curve(new Object[]{"Cash", "3m", "midrate_fin", 2.0}));
        v.selectTab("tabap", "tabzerorate");
        // One cash row gives a single discount factor, so the tab shows a notice and leaves the
        // entry empty.
        assertEquals("收益率曲线构造及计算至少需要两个折现因子，请添加金融工具。", lastNotice(v));
        assertEquals(0, v.getModel().getEntryRowCount("zeroentry"));
    }
}
