/*
 * Checks how the fields of an md_yieldline instrument row recompute each other when one is
 * entered. These are price and mid rate for futures, buy and sell against mid for cash, and mid
 * rate, price and coupon for bonds. It also covers how a reference-date change renumbers futures
 * and reprices or locks bonds, which rows of a chain may be deleted, and which frequencies a copy
 * keeps. All curves come from YieldCurveFixture on a store reset before each test.
 */
package kd.tmc.md.formplugin.yieldcurve;

import static kd.tmc.md.formplugin.yieldcurve.YieldCurveFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.FormView;
import kd.bos.stub.Store;

/** Job 2: editing the instrument rows of md_yieldline. */
class YieldCurveFinToolTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void ratesPricesAndCouponsFollowEachOther() {
        FormView v = open(standardCurve());
        // future (row 2): price and mid rate
        v.enter("price_fin", 2, "96.75");
        // For a future, the mid rate is 100 minus the price: 100 - 96.75 = 3.25.
        assertEquals(3.25, num(v, "midrate_fin", 2), 1e-12);
        v.enter("midrate_fin", 2, "3.1");
        // Going the other way, 100 - 3.1 gives a price of 96.9.
        assertEquals(96.9, num(v, "price_fin", 2), 1e-12);
        // cash (row 0): buy and sell give the mid rate unless "is mid rate" is checked
        v.set("ismidrate_fin", 0, false);
        v.enter("buyrate_fin", 0, "2.10");
        v.enter("sellrate_fin", 0, "2.35");
        // With the mid-rate flag off, the mid rate is the average of buy and sell: (2.10 + 2.35) /
        // 2 = 2.225.
        assertEquals(2.225, num(v, "midrate_fin", 0), 1e-12);
        v.set("ismidrate_fin", 0, true);
        // Turning the flag back on zeroes both buy and sell.
        assertEquals(0, num(v, "buyrate_fin", 0));
        assertEquals(0, num(v, "sellrate_fin", 0));
        v.enter("buyrate_fin", 0, "1.5");
        // A buy rate entered while the flag is on leaves the mid rate untouched.
        assertEquals(2.225, num(v, "midrate_fin", 0), 1e-12);
        // bond (row 4): mid rate -> price -> the same mid rate
        v.enter("midrate_fin", 4, "3.4");
        double price = num(v, "price_fin", 4);
        // A 3% annual coupon priced at a 3.4% yield sits just under par.
        assertTrue(price < 100 && price > 99, "price " + price);
        // The mid rate is first moved to 1, so a return to 3.4 can only come from the price
        // solving back to the yield.
        v.enter("midrate_fin", 4, "1");
        v.enter("price_fin", 4, new BigDecimal(price).toPlainString());
        assertEquals(3.4, num(v, "midrate_fin", 4), 1e-8);
        // a coupon defaults the frequency to year and enables it; a zero coupon clears and locks it
        v.set("freq_fin", 4, null);
        v.enter("couponrate_fin", 4, "4");
        assertEquals("year", v.getModel().getValue("freq_fin", 4));
        assertTrue(v.isEnabled("freq_fin", 4));
        // A 4% coupon above the 3.4% yield prices above par.
        assertTrue(num(v, "price_fin", 4) > 100);
        v.enter("couponrate_fin", 4, "0");
        // A zero coupon clears the frequency to an empty string and locks the field.
        assertEquals("", v.getModel().getValue("freq_fin", 4));
        assertFalse(v.isEnabled("freq_fin", 4));
    }

    @Test
    void referenceDateRenumbersFuturesAndRepricesOrLocksBonds() {
        Object pk = curve(new Object[]{"Future", "3m", "futurecontract_fin", "Mar2025", "price_fin", 97.0},
                new Object[]{"Future", "3m", "futurecontract_fin", "Jun2025", "price_fin", 96.8},
                new Object[]{"Bond", "1y", "midrate_fin", 2.5, "issuedate_fin", REF, "enddate_fin", d("2026-01-15"), "price_fin", 97.5},
                new Object[]{"Bond", "2y", "midrate_fin", 2.5, "issuedate_fin", REF, "enddate_fin", d("2027-01-15"), "price_fin", 95.0});
        FormView v = open(pk);
        // Moving the reference date to 20 Mar shifts both futures forward one contract: Mar to Jun
        // and Jun to Sep.
        v.set("referdate", d("2025-03-20"));
        assertEquals("Jun2025", v.getModel().getValue("futurecontract_fin", 0));
        assertEquals("Sep2025", v.getModel().getValue("futurecontract_fin", 1));
        // zero coupon, 301 days at 2.5%: simple interest under a year
        assertEquals(100 / (1 + 0.025 * 301 / 365), num(v, "price_fin", 2), 1e-8);
        // the 1y bond ends on or before settlement (two working days later): unflagged and locked
        v.set("rateoffset_fin", 2, 2);
        v.set("referdate", d("2026-01-14"));
        assertEquals(Boolean.FALSE, v.getModel().getValue("isforcurve_fin", 2));
        assertFalse(v.isEnabled("isforcurve_fin", 2));
        assertEquals(Boolean.TRUE, v.getModel().getValue("isforcurve_fin", 3));
        assertTrue(v.isEnabled("isforcurve_fin", 3));
        // the roll restarts every bond at the reference date
        v.set("bondendroll", true);
        // With the roll on, each bond is reissued at the reference date and ends one term later.
        // This gives the 1y row a live end date again, and it is enabled once more.
        assertEquals(d("2026-01-14"), v.getModel().getValue("issuedate_fin", 2));
        assertEquals(d("2027-01-14"), v.getModel().getValue("enddate_fin", 2));
        assertEquals(d("2028-01-14"), v.getModel().getValue("enddate_fin", 3));
        assertTrue(v.isEnabled("isforcurve_fin", 2));
    }

    @Test
    void onlyTheLastFutureOrFraOfAChainCanBeDeleted() {
        FormView v = open(curve(new Object[]{"Cash", "1m"}, new Object[]{"Cash", "3m"},
                new Object[]{"FRA", "3m", "fra_fin", "1-4"}, new Object[]{"FRA", "3m", "fra_fin", "4-7"}));
        v.selectRows("fintoolentry", 2);
        // Row 2 is FRA 1-4, and 4-7 follows it. Deleting it would break the chain, so the
        // operation fails and the row count stays at 4.
        assertFalse(v.invokeOperation("delfintoolentry").isSuccess());
        assertEquals("为保证合约的连贯性，删除时请从最后一个合约往前删除", lastNotice(v));
        assertEquals(4, v.getModel().getEntryRowCount("fintoolentry"));
        v.selectRows("fintoolentry", 3);
        // The last FRA can go, and so can a cash row, which is not part of any chain.
        assertTrue(v.invokeOperation("delfintoolentry").isSuccess());
        v.selectRows("fintoolentry", 0);
        assertTrue(v.invokeOperation("delfintoolentry").isSuccess());
        // After row 0 is removed, the remaining rows move up one index.
        assertEquals("3m", v.getModel().getValue("term_fin", 0));
        assertEquals("1-4", v.getModel().getValue("fra_fin", 1));
        assertEquals(2, v.getModel().getEntryRowCount("fintoolentry"));
    }

    @Test
    void copyKeepsTheFrequencyOnlyOnSwapsAndCouponBonds() {
        FormView v = open(curve(new Object[]{"Cash", "1m", "freq_fin", "quarter"}, new Object[]{"Swap", "2y", "freq_fin", "halfyear"},
                new Object[]{"Bond", "1y", "freq_fin", "year"}, new Object[]{"Bond", "2y", "couponrate_fin", 3.0, "freq_fin", "year"}));
        assertTrue(v.invokeOperation("copy").isSuccess());
        FormView copy = last(v);
        String[] freq = new String[4];
        for (int i = 0; i < 4; i++) {
            freq[i] = (String) copy.getModel().getValue("freq_fin", i);
        }
        // Only the swap and the coupon bond keep their frequency in the copy. Cash and the
        // zero-coupon bond come back as empty strings.
        assertArrayEquals(new String[]{"", "halfyear", "", "year"}, freq);
    }
}
