/*
 * Tests the goods batch-entry form. Choosing a goods on a row fills that row's currency and
 * business date from the goods definition and zeroes its seven prices, and clearing the goods
 * zeroes them again. Each test starts from a reset store with two rows whose prices are all 10.5.
 */
package kd.tmc.md.formplugin.goodsdata;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class GoodsDataBatchEditTest {
    /**
     * These seven price fields are the ones checked as a group by assertPrices.
     */
    private static final String[] PRICES = {"beginprice", "endprice", "maxprice", "minprice", "mornprice", "noonprice", "settleprice"};
    private DynamicObject usd, gold;
    private FormView batch;

    @BeforeEach
    void data() {
        Store.reset();
        usd = save("bd_currency", "number", "USD");
        DynamicObject zone = save("bd_timezone", "number", "+08:00");
        gold = save("tbd_goodsdefined", "number", "AU", "type", "metal", "currency", usd,
                "publishtime", 34200L, "timezone", zone);
        batch = openNew("md_datagoods_batch");
        for (int row = 0; row < 2; row++) {
            batch.addRow("entryentity");
            for (String f : PRICES) {
                batch.set(f, row, new BigDecimal("10.5"));
            }
        }
    }

    /** A cleared price reads as the decimal default, zero. */
    private void assertPrices(int row, BigDecimal expected) {
        for (String f : PRICES) {
            assertEquals(0, expected.compareTo((BigDecimal) batch.getModel().getValue(f, row)), f + " of row " + row);
        }
    }

    @Test
    void choosingGoodsFillsCurrencyAndBizDateOfItsRowAndClearsItsPrices() {
        // Only row 1 changes: row 0 keeps a null currency and its 10.5 prices.
        batch.set("goods", 1, pk(gold));
        assertEquals(pk(usd), ((DynamicObject) batch.getModel().getValue("currency", 1)).getLong("id"));
        assertEquals(bizDate(34200, "+08:00"), batch.getModel().getValue("bizdate", 1));
        assertNull(batch.getModel().getValue("currency", 0));
        assertPrices(1, BigDecimal.ZERO);
        assertPrices(0, new BigDecimal("10.5"));
        // a batch fill of both rows with row 0 focused: each row gets the goods' currency and date and loses its prices
        batch.set("beginprice", 1, BigDecimal.ONE);
        batch.selectRows("entryentity", 0);
        // This goods has no time zone, so its business date is checked against the default zone of
        // the JVM.
        batch.getModel().fill("goods", pk(save("tbd_goodsdefined", "currency", usd, "publishtime", 0L)), 0, 1);
        assertEquals(pk(usd), ((DynamicObject) batch.getModel().getValue("currency", 0)).getLong("id"));
        // Row 1 gets the date too, so the fill applies to every filled row, not just the focused
        // one.
        assertEquals(bizDate(0, TimeZone.getDefault().getID()), batch.getModel().getValue("bizdate", 1));
        assertPrices(0, BigDecimal.ZERO);
        assertPrices(1, BigDecimal.ZERO);
    }

    @Test
    void clearingTheGoodsStillClearsThePricesAndKeepsTheDate() {
        batch.set("goods", 0, pk(gold));
        for (String f : PRICES) {
            batch.set(f, 0, BigDecimal.ONE);
        }
        // Clearing the goods zeroes the prices but keeps the date taken from the earlier choice.
        batch.set("goods", 0, null);
        assertPrices(0, BigDecimal.ZERO);
        assertEquals(bizDate(34200, "+08:00"), batch.getModel().getValue("bizdate", 0));
    }
}
