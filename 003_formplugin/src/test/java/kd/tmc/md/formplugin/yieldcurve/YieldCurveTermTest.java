/*
 * Checks the md_yieldcurve_term dialog that the insertterm operation opens from the curve bill.
 * The dialog receives the bill's rows and proposes terms, FRA spans and contracts. On btnok it
 * either closes and the bill inserts the row at its sorted place, or it stays open with a notice
 * and adds nothing. Also covered are FRA input checks and futures numbering against the reference
 * date.
 */
package kd.tmc.md.formplugin.yieldcurve;

import static kd.tmc.md.formplugin.yieldcurve.YieldCurveFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

/** Job 1: adding an instrument through md_yieldcurve_term. */
class YieldCurveTermTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    /** Opens the term dialog from the bill (insertterm). */
    private static FormView dialog(FormView bill) {
        assertTrue(bill.invokeOperation("insertterm").isSuccess());
        // The dialog is the most recent form shown from the bill.
        FormView t = last(bill);
        assertEquals("md_yieldcurve_term", t.getFormShowParameter().getFormId());
        return t;
    }

    private static FormView add(FormView bill, String tool, String term) {
        FormView t = dialog(bill);
        // When no term is given, the term the dialog proposes is used.
        t.set("fintool", tool);
        if (term != null) {
            t.set("term", term);
        }
        t.click("btnok");
        return t;
    }

    private static List<String> rows(FormView v) {
        List<String> out = new ArrayList<>();
        for (DynamicObject r : v.getModel().getEntryEntity("fintoolentry")) {
            // FRA rows are described by their span, and other rows by their term.
            out.add(r.getString("fintool_fin") + " " + (r.getString("fra_fin").isEmpty() ? r.getString("term_fin") : r.getString("fra_fin")));
        }
        return out;
    }

    @Test
    void okReturnsTheRowAndTheBillInsertsItAtItsPlace() {
        FormView v = open(standardCurve());
        // A future needs no term, since the dialog supplies 3m.
        assertTrue(add(v, "Future", null).isClosed());
        FormView t = dialog(v);
        // The bill's rows are passed to the dialog as a JSON array. There are five standard rows
        // plus the future just added, making six.
        assertEquals(6, ((JSONArray) t.getFormShowParameter().getCustomParam("fintoolentry")).size());
        t.set("fintool", "Cash");
        t.set("term", "6m");
        t.click("btnok");
        assertTrue(t.isClosed());
        // the new future's lock moved down with it when the cash row went in above
        assertFalse(v.isEnabled("ismidrate_fin", 4));
        assertTrue(v.isEnabled("ismidrate_fin", 3));
        assertTrue(add(v, "Swap", "18m").isClosed());
        assertTrue(add(v, "Bond", "9m").isClosed());
        // Rows stay grouped by tool and ordered by term within each tool. The 18m swap comes
        // before the 2y one, and the 9m bond before the 1y one.
        assertEquals(List.of("Cash 1m", "Cash 3m", "Cash 6m", "Future 3m", "Future 3m", "Swap 18m", "Swap 2y", "Bond 9m", "Bond 1y"), rows(v));
        // The second future takes the contract after Mar2025 and the same end-date method.
        assertEquals("Jun2025", v.getModel().getValue("futurecontract_fin", 4));
        assertEquals("thirdWednesday", v.getModel().getValue("futureenddate_fin", 4));
        // A new future starts at a zero mid rate, and 100 - 0 gives a price of 100.
        assertEquals(100.0, num(v, "price_fin", 4), 1e-9);
        // the bond has the default basis, starts at the reference date, ends a term later, priced from its (zero) mid rate
        assertEquals("A365", v.getModel().getValue("basis_fin", 7));
        assertEquals(REF, v.getModel().getValue("issuedate_fin", 7));
        // Nine months after 2025-01-15 is 2025-10-15.
        assertEquals(d("2025-10-15"), v.getModel().getValue("enddate_fin", 7));
        assertEquals(100.0, num(v, "price_fin", 7), 1e-6);
        assertFalse(v.isEnabled("ismidrate_fin", 7));
    }

    @Test
    void fraIsProposedAlongTheChainAndMalformedOnesAreCleared() {
        FormView v = openNew();
        v.set("referdate", REF);
        // The FRA column stays hidden until the bill holds an FRA.
        assertFalse(v.isVisible("fra_fin"));
        FormView t = dialog(v);
        t.set("fintool", "FRA");
        // The first FRA is proposed as 1-4 with a 3m term, and the next one in the chain is 4-7.
        assertEquals("1-4", t.getModel().getValue("fra"));
        assertEquals("3m", t.getModel().getValue("term"));
        t.click("btnok");
        assertTrue(v.isVisible("fra_fin"));
        t = dialog(v);
        t.set("fintool", "FRA");
        assertEquals("4-7", t.getModel().getValue("fra"));
        t.set("fra", "7-13");
        t.click("btnok");
        // 7-13 neither starts where the chain ends (7 is already taken by 4-7's end) nor has the
        // same 3m length, so the dialog stays open.
        assertEquals("只能插入相邻且期限相同的远期利率协议。", lastNotice(t));
        assertFalse(t.isClosed());
        for (String[] bad : new String[][]{{"4-2", "FRA的数据需满足后一位数字大于前一位数字。"}, {"0-3", "FRA的数据需大于0。"},
                {"a-b", "FRA的数据需满足i-j的格式。"}}) {
            // The field is reset to a valid span first so that each bad value is a real change.
            t.set("fra", "4-7");
            t.set("fra", bad[0]);
            assertEquals(bad[1], lastNotice(t), bad[0]);
            // A malformed span clears both fra and term.
            assertEquals("", t.getModel().getValue("fra"));
            assertEquals("", t.getModel().getValue("term"));
        }
        t.set("fintool", "Future");
        assertEquals("3m", t.getModel().getValue("term"));
        t.set("fintool", "Swap");
        // Future sets the term to 3m, and Swap clears it.
        assertEquals("", t.getModel().getValue("term"));
        t.set("fintool", "FRA");
        // Selecting FRA again re-proposes 4-7, which is inserted after 1-4.
        t.click("btnok");
        assertEquals(List.of("FRA 1-4", "FRA 4-7"), rows(v));
        // an FRA that ends where the chain starts goes in front of it
        v.set("fra_fin", 0, "4-7");
        v.set("fra_fin", 1, "7-10");
        t = dialog(v);
        t.set("fintool", "FRA");
        t.set("fra", "1-4");
        t.click("btnok");
        assertEquals(List.of("FRA 1-4", "FRA 4-7", "FRA 7-10"), rows(v));
    }

    @Test
    void okRefusesWhatTheCurveCannotTake() {
        // Ten futures reach the limit. The cash 1y row adds a 12m term that the swap case will
        // collide with.
        Object[][] tenFutures = new Object[11][];
        for (int i = 0; i < 10; i++) {
            tenFutures[i] = new Object[]{"Future", "3m", "futurecontract_fin", "Mar" + (2025 + i)};
        }
        tenFutures[10] = new Object[]{"Cash", "1y"};
        FormView futures = open(curve(tenFutures));
        FormView fras = open(curve(new Object[]{"FRA", "3m", "fra_fin", "1-4"}, new Object[]{"Bond", "6m"}));
        Object[][] cases = {
            {fras, null, null, "金融工具、期限不能为空。"},
            {fras, "Cash", null, "金融工具、期限不能为空。"},
            {futures, "FRA", null, "远期利率协议和期货不能同时存在。"},
            {fras, "Future", null, "远期利率协议和期货不能同时存在。"},
            {futures, "Future", null, "最多允许录入10个期货。"},
            {fras, "Swap", "3x", "期限格式不正确，请重新录入。"},
            {fras, "Bond", "1y13m", "录入的期限格式不正确，请重新录入。"},
            {fras, "Bond", "31d", "录入的期限格式不正确，请重新录入。"},
            {futures, "Swap", "12m", "已存在相同期限的金融工具。"},
            {fras, "Cash", "6m", "已存在相同期限的金融工具。"}};
        // For every case the dialog must stay open with the expected notice and the bill's row
        // count must not change.
        for (Object[] c : cases) {
            FormView bill = (FormView) c[0];
            int before = bill.getModel().getEntryRowCount("fintoolentry");
            FormView t = dialog(bill);
            t.set("fintool", c[1]);
            if (c[2] != null) {
                t.set("term", c[2]);
            }
            t.click("btnok");
            assertEquals(c[3], lastNotice(t), c[1] + " " + c[2]);
            assertFalse(t.isClosed());
            assertEquals(before, bill.getModel().getEntryRowCount("fintoolentry"));
        }
    }

    @Test
    void aDecemberReferenceDateGivesTheMarchContractOfTheNextYear() {
        FormView v = openNew();
        v.set("referdate", d("2025-12-10"));
        add(v, "Future", null);
        add(v, "Future", null);
        // With a 10 Dec 2025 reference date the first contract is Mar2026, not Dec2025.
        assertEquals("Mar2026", v.getModel().getValue("futurecontract_fin", 0));
        assertEquals("Jun2026", v.getModel().getValue("futurecontract_fin", 1));
        v.set("referdate", d("2026-11-30"));
        // A new reference date renumbers the existing rows. On 30 Nov 2026 the first contract is
        // Dec2026.
        assertEquals("Dec2026", v.getModel().getValue("futurecontract_fin", 0));
        assertEquals("Mar2027", v.getModel().getValue("futurecontract_fin", 1));
    }
}
