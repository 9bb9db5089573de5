/*
 * Tests the history button on the forex quote bill and on its list. history() saves records in the
 * history entity keyed by a source bill id, and each check reads which form opened last, how many
 * rows it lists, and the id cached under the history form id. The bill must be saved before its
 * history matches anything, and the list needs a selected row.
 */
package kd.tmc.md.formplugin.forex;

import static kd.tmc.md.formplugin.forex.ForexQuoteFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class ForexQuoteHistoryTest {
    ForexQuoteFixture f;

    @BeforeEach
    void setUp() {
        f = new ForexQuoteFixture();
    }

    /**
     * Saves one history record that points at the given bill id; calling it twice with the same id
     * gives that bill two history rows.
     */
    static void history(Object sourceBillId) {
        DynamicObject h = Store.newObject("md_forexquote_h");
        h.set("sourcebillid", sourceBillId);
        Store.save(h);
    }

    static FormView lastShown(FormView v) {
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    @Test
    void historyFromBillAndList() {
        FormView list = FormView.open(listOf("md_forexquote"));
        FormView bill = list.openBill(null);
        // A record keyed 0 exists, yet the next check finds the list empty while the cache holds
        // 0, so an unsaved bill's filter does not pick up id 0.
        history(0L);
        // an unsaved bill: a history list that matches nothing
        bill.clickItem("bar_history");
        FormView h = lastShown(bill);
        assertEquals("md_forexquote_h", h.getFormShowParameter().getFormId());
        assertTrue(h.getListRows().isEmpty());
        assertEquals(0L, AppCache.get("md_forexquote_h").get("sourcebillid", Long.class));
        // save and close: the list reloads
        bill.enter("issuetime", ISSUE);
        pair(bill, f.usd, f.cny);
        bill.invokeOperation("customsave");
        Object pk = bill.getModel().getDataEntity().getPkValue();
        // Saving alone does not reload the list; the reload happens at close, which takes it from
        // 0 rows to 1.
        assertTrue(list.getListRows().isEmpty());
        bill.close();
        assertEquals(1, list.getListRows().size());
        history(pk);
        history(pk);
        bill.clickItem("bar_history");
        assertEquals(2, lastShown(bill).getListRows().size());
        // Once the bill is saved, the cache holds its real primary key instead of 0.
        assertEquals(pk, AppCache.get("md_forexquote_h").get("sourcebillid", Long.class));
        // on the list: no selection opens nothing; a selected row opens its history
        int shown = list.getShownForms().size();
        list.clickItem("bar_history");
        assertEquals(shown, list.getShownForms().size());
        list.selectListRows(pk);
        list.clickItem("bar_history");
        assertEquals(2, lastShown(list).getListRows().size());
    }
}
