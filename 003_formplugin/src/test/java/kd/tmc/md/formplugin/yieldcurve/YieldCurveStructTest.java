/*
 * Checks the structure entry of md_yieldline, which holds curve dates, implied discount factors
 * and zero rates. It expects opening a saved curve to rebuild this entry without marking the model
 * changed, and the fintoolcal and save operations to keep it. It also expects each flagged invalid
 * row to cancel any of the three operations with a numbered tip while leaving the structure alone,
 * and an unflagged row to be skipped.
 */
package kd.tmc.md.formplugin.yieldcurve;

import static kd.tmc.md.formplugin.yieldcurve.YieldCurveFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

/** Job 3: the structure entry (curve dates, implied discount factors, zero rates). */
class YieldCurveStructTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void openingASavedCurveRebuildsTheStructureAndFintoolcalAndSaveKeepIt() {
        Object pk = standardCurve();
        FormView v = open(pk);
        List<Date> dates = new ArrayList<>();
        for (DynamicObject r : v.getModel().getEntryEntity("structentry")) {
            dates.add(r.getDate("date_struct"));
        }
        // cash 1m lands on Saturday 15 Feb (rolled to Monday), cash 3m on the 15 Apr holiday (rolled to the 16th),
        // the Mar2025 future ends 3m after 19 Mar, the bond on 15 Jan 2026 and the 2y swap on 15 Jan 2027
        assertEquals(List.of(d("2025-02-17"), d("2025-04-16"), d("2025-06-19"), d("2026-01-15"), d("2027-01-15")), dates);
        // by hand: DF = 1 / (1 + 2% * 33/365); annual zero rate = DF^(-365/33) - 1
        double df = 1 / (1 + 0.02 * 33 / 365);
        // From 15 Jan to 17 Feb is 33 days, so DF = 1 / (1 + 0.02 × 33 / 365).
        assertEquals(df, num(v, "implieddf_struct", 0), 1e-10);
        assertEquals((Math.pow(df, -365.0 / 33) - 1) * 100, num(v, "zerorate_struct", 0), 1e-6);
        // From 15 Jan to 16 Apr is 91 days, so the 3m cash DF uses 0.022 × 91 / 365.
        assertEquals(1 / (1 + 0.022 * 91 / 365), num(v, "implieddf_struct", 1), 1e-10);
        for (int i = 1; i < dates.size(); i++) {
            // The factors must strictly fall from one date to the next. The message prints the
            // entry if they do not.
            assertTrue(num(v, "implieddf_struct", i) < num(v, "implieddf_struct", i - 1), v.getModel().getEntryEntity("structentry").toString());
        }
        // The rebuild on open must not leave the bill dirty.
        assertFalse(v.getModel().getDataChanged());
        assertTrue(v.invokeOperation("fintoolcal").isSuccess());
        assertEquals("计算成功！", lastNotice(v));
        assertTrue(v.invokeOperation("save").isSuccess());
        // All five structure rows are saved with the bill.
        assertEquals(5, Store.load("md_yieldline", pk).getDynamicObjectCollection("structentry").size());
    }

    @Test
    void flaggedInvalidRowsCancelWithTheirNumberedTip() {
        // Each case gives a row index, a field, a bad value and the expected tip. Tips number rows
        // from 1.
        Object[][] cases = {
            {0, "midrate_fin", null, "金融工具第1行：中间利率不能为0。"},
            {0, "ismidrate_fin", false, "金融工具第1行：买入利率、卖出利率不能为0。"},
            {1, "adjmethod_fin", null, "金融工具第2行：日期调整方式不能为空。"},
            {1, "futureenddate_fin", null, "金融工具第2行：期货到期日方式不能为空。"},
            {1, "price_fin", null, "金融工具第2行：价格不能为0。"},
            {2, "price_fin", null, "金融工具第3行：价格不能为0。"},
            {2, "issuedate_fin", null, "金融工具第3行：债券发行日、债券到期日不能为空。"},
            {2, "freq_fin", null, "金融工具第3行：计息频率不能为空。"}};
        String[] ops = {"save", "fintoolcal", "fintoolcalnotip"};
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            FormView v = open(curve(new Object[]{"Cash", "1m", "midrate_fin", 2.0},
                    new Object[]{"Future", "3m", "futurecontract_fin", "Mar2025", "futureenddate_fin", "thirdWednesday", "price_fin", 97.5, "midrate_fin", 2.5},
                    new Object[]{"Bond", "1y", "midrate_fin", 2.9, "couponrate_fin", 3.0, "freq_fin", "year",
                        "issuedate_fin", REF, "enddate_fin", d("2026-01-15"), "price_fin", 100.1}));
            // The structure is counted before each case so the test can check that a failed
            // operation leaves it unchanged.
            int structRows = v.getModel().getEntryRowCount("structentry");
            v.set((String) c[1], (int) c[0], c[2]);
            // i % 3 rotates the three operations, so each one meets several of the cases.
            String op = ops[i % ops.length];
            assertFalse(v.invokeOperation(op).isSuccess(), op + " " + c[1]);
            assertEquals(c[3], lastNotice(v));
            assertEquals(structRows, v.getModel().getEntryRowCount("structentry"));
            // a row that does not feed the curve is not checked
            v.set("isforcurve_fin", (int) c[0], false);
            // After the row is unflagged, the same operation succeeds.
            assertTrue(v.invokeOperation(op).isSuccess(), op + " " + c[1]);
        }
    }
}
