/*
 * Tests deleting yield curves from the md_yieldline list. When every selected curve is in SAVE
 * status, the curves are removed, the delete operation reports failure, and the list reloads with
 * no notice. When any selected curve is in AUDIT status, nothing is removed and one error notice
 * is shown.
 */
package kd.tmc.md.formplugin.marketdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class MarketDataListTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    private static Object curve(String number, String status) {
        DynamicObject c = Store.newObject("md_yieldline");
        c.set("number", number);
        c.set("billstatus", status);
        Store.save(c);
        // Returns only the pk, which is what selectListRows and Store.load take.
        return c.getPkValue();
    }

    private static FormView openList() {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("md_yieldline");
        return FormView.open(p);
    }

    /** Job 2: all saved → deleted through md_yieldcurve_f7, list's own delete cancelled, list reloaded. */
    @Test
    void deleteSavedCurves() {
        Object a = curve("A", "SAVE");
        Object b = curve("B", "SAVE");
        Object keep = curve("C", "SAVE");
        FormView list = openList();
        assertEquals(3, list.getListRows().size());
        list.selectListRows(a, b);
        // A failed result is expected here even though the records are removed.
        assertFalse(list.invokeOperation("delete").isSuccess());
        assertNull(Store.load("md_yieldline", a));
        assertNull(Store.load("md_yieldline", b));
        assertNotNull(Store.load("md_yieldline", keep));
        // After the reload only the unselected curve C is left, proving the list refreshed.
        assertEquals(List.of(keep), list.getListRows().stream().map(DynamicObject::getPkValue).toList());
        assertTrue(list.getNotices().isEmpty());
    }

    /** One enabled bill among the selection refuses the whole delete with the message. */
    @Test
    void enabledCurveBlocksDelete() {
        Object a = curve("A", "SAVE");
        // AUDIT is the status the enable operation gives a bill, so B counts as enabled.
        Object b = curve("B", "AUDIT");
        FormView list = openList();
        list.selectListRows(a, b);
        assertFalse(list.invokeOperation("delete").isSuccess());
        // The saved curve A also survives, because one enabled curve stops the whole selection.
        assertNotNull(Store.load("md_yieldline", a));
        assertNotNull(Store.load("md_yieldline", b));
        assertEquals(List.of(new FormView.Notice("error", "数据已经启用，不能删除。")), list.getNotices());
    }
}
