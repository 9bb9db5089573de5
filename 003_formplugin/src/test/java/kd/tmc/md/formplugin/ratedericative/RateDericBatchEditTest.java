/*
 * Tests the rate-derivative batch entry page. Choosing a derivative on a row sets that row's
 * bizdate from the derivative's publishtime and timezone, in the way the fixture's bizDate
 * computes it, and zeroes the row's seven prices. A model fill over several rows does the same to
 * each filled row and leaves unfilled rows alone, including the focused one.
 */
package kd.tmc.md.formplugin.ratedericative;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class RateDericBatchEditTest {
    /**
     * The price columns that each assertion loop checks.
     */
    private static final String[] PRICES = {"beginprice", "endprice", "buyprice", "sellprice", "maxprice", "middleprice", "minprice"};

    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void choosingADerivativeFillsTheBizDateAndClearsThePricesOfItsRow() {
        // The zone's number is what bizDate reads as a zone id.
        DynamicObject zone = save("bd_timezone", "number", "-05:00");
        DynamicObject swap = save("tbd_ratederivative", "type", "swap", "term", "M3",
                "publishtime", 3600L, "timezone", zone);
        FormView batch = openNew("md_dataratederic_batch");
        // Both rows are priced at TEN, so a cleared row stands out against the untouched one.
        for (int row = 0; row < 2; row++) {
            batch.addRow("entryentity");
            for (String f : PRICES) {
                batch.set(f, row, BigDecimal.TEN);
            }
        }
        batch.set("ratedericative", 1, pk(swap));
        // 3600 seconds is 01:00 today, shifted by the −5h raw offset minus the system zone's raw
        // offset.
        assertEquals(bizDate(3600, "-05:00"), batch.getModel().getValue("bizdate", 1));
        assertNull(batch.getModel().getValue("bizdate", 0));
        for (String f : PRICES) {
            // Compared with compareTo because the cleared value need not have ZERO's scale.
            assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) batch.getModel().getValue(f, 1)), f);
            assertEquals(BigDecimal.TEN, batch.getModel().getValue(f, 0), f);
        }
        // a batch fill of rows 1 and 2 with row 0 focused: each filled row gets its date and loses its prices
        batch.addRow("entryentity");
        for (String f : PRICES) {
            batch.set(f, 1, BigDecimal.ONE);
            batch.set(f, 2, BigDecimal.ONE);
        }
        // Row 0 has focus while rows 1 and 2 are filled, which shows that the fill acts on the
        // filled rows and not on the focused one.
        batch.selectRows("entryentity", 0);
        batch.getModel().fill("ratedericative", pk(save("tbd_ratederivative", "publishtime", 7200L, "timezone", zone)), 1, 2);
        assertEquals(bizDate(7200, "-05:00"), batch.getModel().getValue("bizdate", 2));
        for (String f : PRICES) {
            assertEquals(BigDecimal.TEN, batch.getModel().getValue(f, 0), f);
            assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) batch.getModel().getValue(f, 2)), f);
        }
    }
}
