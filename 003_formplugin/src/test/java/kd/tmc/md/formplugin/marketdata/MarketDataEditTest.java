/*
 * Tests the market data bill form. On open it replaces the stored reference date with today
 * without marking the model changed. Its toolbar opens the date-axis list and a modal price-rule
 * dialog, whose OK copies the rule and date back to the bill. The enable and disable operations
 * switch billstatus between AUDIT and SAVE and reload the bill from the store.
 */
package kd.tmc.md.formplugin.marketdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;
import kd.tmc.fbp.common.util.TcDateUtils;

class MarketDataEditTest {

    /**
     * A fixed past date is stored on the bill, so seeing today after open proves the view replaced
     * it.
     */
    private static final Date OLD = TcDateUtils.stringToDate("2020-01-02", "yyyy-MM-dd");

    @BeforeEach
    void reset() {
        Store.reset();
    }

    private static DynamicObject rule(String number) {
        DynamicObject r = Store.newObject("tbd_pricerule");
        r.set("number", number);
        Store.save(r);
        return r;
    }

    private static FormView openView(DynamicObject rule) {
        DynamicObject bill = Store.newObject("md_marketdata");
        bill.set("pricerule", rule);
        bill.set("referdate", OLD);
        // The bill is saved first so that the view opens an existing record by its pk.
        Store.save(bill);
        BillShowParameter p = new BillShowParameter();
        p.setFormId("md_marketdata");
        p.setPkId(bill.getPkValue());
        return FormView.open(p);
    }

    private static Object pk(Object v) {
        // Returns null for an empty reference, which the no-rule test needs.
        return v == null ? null : ((DynamicObject) v).getPkValue();
    }

    /** Job 1: open (today, unchanged), date axes list, price rule dialog round trip, enable refreshes. */
    @Test
    void marketDataView() {
        DynamicObject r1 = rule("R1");
        DynamicObject r2 = rule("R2");
        FormView v = openView(r1);
        assertEquals(TcDateUtils.getCurrentDate(), v.getModel().getValue("referdate"));
        // Setting today's date on open must not count as an edit.
        assertFalse(v.getModel().getDataChanged());

        v.clickItem("bar_setdateaxis");
        // Shown forms are indexed in the order they were opened: the axes list is 0 and the
        // price-rule dialog is 1.
        FormView axes = v.getShownForms().get(0);
        assertTrue(axes.getFormShowParameter() instanceof ListShowParameter);
        assertEquals("tbd_dateaxis", axes.getFormShowParameter().getFormId());

        v.clickItem("bar_pricerule");
        FormView dlg = v.getShownForms().get(1);
        assertEquals("md_pricerule_l", dlg.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, dlg.getFormShowParameter().getOpenStyle().getShowType());
        // The dialog is given the bill's current rule and today's date.
        assertEquals(r1.getPkValue(), pk(dlg.getModel().getValue("pricerule")));
        assertEquals(TcDateUtils.getCurrentDate(), dlg.getModel().getValue("referdate"));
        Date picked = TcDateUtils.stringToDate("2025-06-30", "yyyy-MM-dd");
        dlg.set("pricerule", r2.getPkValue());
        dlg.set("referdate", picked);
        // OK closes the dialog and writes its rule and date back to the bill.
        dlg.click("btnok");
        assertTrue(dlg.isClosed());
        assertEquals(r2.getPkValue(), pk(v.getModel().getValue("pricerule")));
        assertEquals(picked, v.getModel().getValue("referdate"));

        assertTrue(v.invokeOperation("enable").isSuccess());
        // refreshed: the unsaved choice gives way to the stored bill, bound again with today's date
        assertEquals("AUDIT", v.getModel().getValue("billstatus"));
        // The stored bill still holds R1 because the dialog's choice was never saved, so the
        // reload after enable brings R1 back.
        assertEquals(r1.getPkValue(), pk(v.getModel().getValue("pricerule")));
        assertEquals(TcDateUtils.getCurrentDate(), v.getModel().getValue("referdate"));
        assertTrue(v.invokeOperation("disable").isSuccess());
        assertEquals("SAVE", v.getModel().getValue("billstatus"));
    }

    /** No rule set: the dialog gets no params; closing it without OK leaves both fields. */
    @Test
    void priceRuleDialogWithoutRuleOrOk() {
        // A bill with no rule gives the dialog neither a rule nor a date.
        FormView v = openView(null);
        v.clickItem("bar_pricerule");
        FormView dlg = v.getShownForms().get(0);
        assertNull(dlg.getModel().getValue("pricerule"));
        assertNull(dlg.getModel().getValue("referdate"));
        dlg.set("pricerule", rule("R1").getPkValue());
        // Closing without OK writes nothing back. The reference date stays at today, set when the
        // bill was opened.
        dlg.close();
        assertNull(v.getModel().getValue("pricerule"));
        assertEquals(TcDateUtils.getCurrentDate(), v.getModel().getValue("referdate"));
    }
}
