/*
 * Tests the quoteview entry. It covers forward rates interpolated onto a separately chosen view
 * axis, how the dirty flag behaves when that axis changes, a refill after the view rows are
 * deleted and a disable operation runs, and extra dates added through the md_forexquote_date
 * dialog. view() flattens the entry the same way the output tests do.
 */
package kd.tmc.md.formplugin.forex;

import static kd.tmc.md.formplugin.forex.ForexQuoteFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.FormView;

class ForexQuoteViewTest {
    ForexQuoteFixture f;

    @BeforeEach
    void setUp() {
        f = new ForexQuoteFixture();
    }

    /** View rows as "pair term MM-dd buy/sell/mid;". */
    static String view(FormView v) {
        StringBuilder sb = new StringBuilder();
        for (DynamicObject r : v.getModel().getEntryEntity("quoteview")) {
            sb.append(r.getString("view_quotetype")).append(' ').append(r.getString("view_term")).append(' ')
                .append(new SimpleDateFormat("MM-dd").format(r.getDate("view_date"))).append(' ')
                .append(r.getBigDecimal("view_buyprice").toPlainString()).append('/')
                .append(r.getBigDecimal("view_sellprice").toPlainString()).append('/')
                .append(r.getBigDecimal("view_midprice").toPlainString()).append(';');
        }
        return sb.toString();
    }

    @Test
    void viewPageInterpolatesAndInsertsDates() {
        FormView v = newBill();
        // Four price pairs: Spot, then three forward terms on AX3, of which the 1m and 3m terms
        // feed the 2m interpolation below.
        ForexQuoteOutputTest.quoted(v, f.usd, f.cny, f.axis3, "exRate", "7.10", "7.12", "7.13", "7.15", "7.19", "7.21",
            "7.25", "7.27");
        v.selectTab("tabap", "quoteoutputpage");
        DynamicObject axis2 = axis("AX2", "2m");
        // a new view axis keeps the unsaved edits' dirty flag, and alone marks nothing
        v.set("view_dateaxis", f.axis1.getPkValue());
        assertTrue(v.getModel().getDataChanged());
        v.getModel().setDataChanged(false);
        v.set("view_dateaxis", axis2.getPkValue());
        assertFalse(v.getModel().getDataChanged());
        // 2m: Sun 05-18 rolls to Mon 05-19, 31 of the 61 days from 1m (04-18) to 3m (06-18)
        String expected = "USD/CNY Today 03-14 7.0961/7.1161/7.1061;USD/CNY Spot 03-18 7.1000/7.1200/7.1100;"
            + "USD/CNY 2m 05-19 7.1605/7.1805/7.1705;";
        assertEquals(expected, view(v));
        v.selectTab("tabap", "viewpage");
        assertEquals(expected, view(v));
        v.getModel().deleteEntryData("quoteview");
        // After the view rows are deleted, the disable operation fills them again with the same
        // values.
        v.invokeOperation("disable");
        assertEquals(expected, view(v));
        // insert a date through the dialog
        v.click("btninsertdate");
        FormView dialog = v.getShownForms().get(v.getShownForms().size() - 1);
        assertEquals("md_forexquote_date", dialog.getFormShowParameter().getFormId());
        // OK with no date raises the "choose a time" notice and keeps the dialog open.
        dialog.click("btnok");
        assertTrue(noticed(dialog, "请选择时间。"));
        assertFalse(dialog.isClosed());
        dialog.set("date", day("2025-04-18"));
        dialog.click("btnok");
        assertTrue(dialog.isClosed());
        // The inserted row has an empty term and the 1m date, so it takes exactly the 1m prices
        // and is placed by date between Spot and 2m.
        assertEquals("USD/CNY Today 03-14 7.0961/7.1161/7.1061;USD/CNY Spot 03-18 7.1000/7.1200/7.1100;"
            + "USD/CNY  04-18 7.1300/7.1500/7.1400;USD/CNY 2m 05-19 7.1605/7.1805/7.1705;", view(v));
    }
}
