/*
 * Tests the index batch entry page. Choosing an index sets its row's bizdate from the index's
 * issuetime and issuezone and keeps the row's price. A fill over both rows dates each one. An
 * issuetime of −1 gives midnight, and clearing the index keeps the date. Each test gets a fresh
 * page with two empty rows and a +09:00 zone.
 */
package kd.tmc.md.formplugin.referdata.referindex;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class ReferIndexBatchEditTest {
    private FormView batch;
    private DynamicObject zone;

    @BeforeEach
    void open() {
        Store.reset();
        // The zone's number is what bizDate reads as the zone id.
        zone = save("bd_timezone", "number", "+09:00");
        batch = openNew("md_dataindex_batch");
        batch.addRow("entryentity");
        batch.addRow("entryentity");
    }

    @Test
    void choosingAnIndexFillsTheBizDateFromItsIssueTimeAndZone() {
        DynamicObject nikkei = save("tbd_referindex", "number", "N225", "issuetime", 54000L, "issuezone", zone);
        batch.set("end_price", 1, new BigDecimal("38000"));
        batch.set("referindex", 1, pk(nikkei));
        // 54000 seconds is 15:00 today, shifted by +9h minus the system zone's raw offset.
        assertEquals(bizDate(54000, "+09:00"), batch.getModel().getValue("bizdate", 1));
        assertNull(batch.getModel().getValue("bizdate", 0));
        // Choosing an index leaves the row's price unchanged.
        assertEquals(new BigDecimal("38000"), batch.getModel().getValue("end_price", 1));
        // a batch fill of both rows dates each of them
        batch.getModel().fill("referindex", pk(save("tbd_referindex", "issuetime", 3600L, "issuezone", zone)), 0, 1);
        assertEquals(bizDate(3600, "+09:00"), batch.getModel().getValue("bizdate", 0));
        assertEquals(bizDate(3600, "+09:00"), batch.getModel().getValue("bizdate", 1));
    }

    @Test
    void noIssueTimeMeansMidnightAndClearingTheIndexKeepsTheDate() {
        // An issuetime of −1 is treated as no time, so the expected value is bizDate with 0
        // seconds.
        DynamicObject noTime = save("tbd_referindex", "number", "X", "issuetime", -1L, "issuezone", zone);
        batch.set("referindex", 0, pk(noTime));
        assertEquals(bizDate(0, "+09:00"), batch.getModel().getValue("bizdate", 0));
        // Clearing the index does not reset the date already filled.
        batch.set("referindex", 0, null);
        assertEquals(bizDate(0, "+09:00"), batch.getModel().getValue("bizdate", 0));
    }
}
