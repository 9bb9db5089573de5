/*
 * Tests how ForexQuoteDataService finds a currency-pair quote. It looks in a current bill
 * (md_forexquote) and in the history bills (md_forexquote_h) that point back to it through
 * sourcebillid. Each test starts from an empty Store, builds bills with the bill helper, calls
 * getForexQuoteInfo or getForexQuoteInfoWithIssueTime, and checks the issue time, pair and prices.
 * The cases cover the spot row, linear interpolation between output dates, picking a history bill
 * by date or by time, reversed and dash-separated pairs, and the error text when no bill holds the
 * pair.
 */
package kd.tmc.md.business.service.forex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.tmc.fbp.common.model.ForexQuoteInfo;

class ForexQuoteDataServiceTest {

    private final ForexQuoteDataService service = new ForexQuoteDataService();

    @BeforeEach
    void reset() {
        // Clears bills saved by an earlier test, so history lookups cannot pick up another test's
        // bills.
        Store.reset();
    }

    /** "yyyy-MM-dd HH:mm" in the default zone. */
    private static Date at(String s) {
        // LocalDateTime.parse needs the ISO form, so the space becomes T, and the missing seconds
        // are zero: "2025-03-10 10:00" is 10:00:00 local time. The expectations use the same
        // default zone, so comparisons hold in any zone.
        return Date.from(LocalDateTime.parse(s.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** A saved quote bill; out = (pair, term, date, mid) per output row, buy = mid - 0.01, sell = mid + 0.01. */
    private static long bill(String entity, String no, String issue, Long source, String... out) {
        DynamicObject b = Store.newObject(entity);
        b.set("billno", no);
        b.set("issuetime", at(issue));
        b.set("sourcebillid", source);
        // out is read in groups of four, so its length must be a multiple of four or the last
        // group throws ArrayIndexOutOfBoundsException; mid 6.50, for example, stores buy 6.49 and
        // sell 6.51.
        for (int i = 0; i < out.length; i += 4) {
            DynamicObject r = b.getDynamicObjectCollection("quoteoutput").addNew();
            BigDecimal mid = new BigDecimal(out[i + 3]);
            r.set("output_quotetype", out[i]);
            r.set("output_term", out[i + 1]);
            // Output dates are stored at midnight, so interpolation spans whole days.
            r.set("output_date", at(out[i + 2] + " 00:00"));
            r.set("output_buyprice", mid.subtract(new BigDecimal("0.01")));
            r.set("output_sellprice", mid.add(new BigDecimal("0.01")));
            r.set("output_midprice", mid);
        }
        Store.save(b);
        // The id is read after Store.save; it is passed as sourcebillid to history bills, or as
        // the bill id to the service.
        return b.getLong("id");
    }

    private static long usdCny() {
        // Spot 6.50 on 12 March and 1M 6.60 on 22 March, ten days apart: the span the
        // interpolation cases use.
        return bill("md_forexquote", "FX-001", "2025-03-10 10:00", null,
            "USD/CNY", "Spot", "2025-03-12", "6.50", "USD/CNY", "1M", "2025-03-22", "6.60");
    }

    private static void assertPrice(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 6.5 and 6.50 count as equal; the message supplier is only
        // evaluated on failure.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), () -> expected + " vs " + actual);
    }

    @Test
    void getForexQuoteInfo() {
        long id = usdCny();
        // Three history bills of this current bill: two on 5 March at 09:00 and 15:00, and one on
        // 6 March.
        bill("md_forexquote_h", "H-1", "2025-03-05 09:00", id, "USD/CNY", "Spot", "2025-03-07", "7.01");
        bill("md_forexquote_h", "H-2", "2025-03-05 15:00", id, "USD/CNY", "Spot", "2025-03-07", "7.02");
        bill("md_forexquote_h", "H-3", "2025-03-06 10:00", id, "USD/CNY", "Spot", "2025-03-08", "7.03");

        // With both trailing arguments null, the current bill's own spot row is expected, not a
        // history bill.
        ForexQuoteInfo spot = service.getForexQuoteInfo(id, "USD/CNY", null, null);
        assertEquals(at("2025-03-10 10:00"), spot.getIssuetime());
        assertEquals("USD/CNY", spot.getFxquote());
        assertPrice("6.50", spot.getMiddleprice());

        // Dm four days after D1 of a ten-day span: 6.50 + 0.10 * 4 / 10
        ForexQuoteInfo lin = service.getForexQuoteInfo(id, "USD/CNY", null, at("2025-03-16 00:00"));
        // Buy and sell shift by the same fraction: 6.49 + 0.04 and 6.51 + 0.04.
        assertPrice("6.53", lin.getBuyPrice());
        assertPrice("6.55", lin.getSellPrice());
        assertPrice("6.54", lin.getMiddleprice());

        // a date only: the latest history bill of that day, not the one nearest to midnight
        ForexQuoteInfo day = service.getForexQuoteInfo(id, "USD/CNY", at("2025-03-05 00:00"), null);
        assertEquals(at("2025-03-05 15:00"), day.getIssuetime());
        assertPrice("7.02", day.getMiddleprice());

        ForexQuoteInfo none = service.getForexQuoteInfo(id, "GBP/CNY", null, null);
        // The error text has to name both the missing pair and the bill number, and no price is
        // set.
        assertTrue(none.getErrMsg().contains("GBP/CNY") && none.getErrMsg().contains("FX-001"), none.getErrMsg());
        assertNull(none.getMiddleprice());
    }

    @Test
    void getForexQuoteInfoWithIssueTimeNeedsIssueTime() {
        // usdCny() does hold the pair, so the error can only come from the missing issue time.
        ForexQuoteInfo info = service.getForexQuoteInfoWithIssueTime(usdCny(), "USD/CNY", null, null);
        assertEquals("请指定发布时间。", info.getErrMsg());
        assertNull(info.getBuyPrice());
        assertNull(info.getSellPrice());
        assertNull(info.getMiddleprice());
    }

    @Test
    void newestHistoryBillWithThePairWhenTheCurrentBillLacksIt() {
        long id = bill("md_forexquote", "FX-002", "2025-03-10 10:00", null, "EUR/CNY", "Spot", "2025-03-12", "7.80");
        bill("md_forexquote_h", "H-1", "2025-03-05 10:00", id, "USD/CNY", "Spot", "2025-03-07", "7.01");
        bill("md_forexquote_h", "H-2", "2025-03-06 10:00", id, "USD/CNY", "Spot", "2025-03-08", "7.03");
        bill("md_forexquote_h", "H-3", "2025-03-07 10:00", id, "EUR/CNY", "Spot", "2025-03-09", "7.90");
        bill("md_forexquote_h", "X-1", "2025-03-08 10:00", 1L, "USD/CNY", "Spot", "2025-03-10", "9.99");

        // X-1 is newer and holds USD/CNY but points to another source bill, and H-3 is newer but
        // lacks the pair, so H-2 is expected.
        ForexQuoteInfo info = service.getForexQuoteInfo(id, "USD/CNY", null, null);
        assertEquals(at("2025-03-06 10:00"), info.getIssuetime());
        assertPrice("7.03", info.getMiddleprice());
    }

    @Test
    void nearestHistoryBillTieGoesToTheLater() {
        long id = usdCny();
        bill("md_forexquote_h", "H-1", "2025-03-05 11:00", id, "USD/CNY", "Spot", "2025-03-07", "7.01");
        bill("md_forexquote_h", "H-2", "2025-03-05 13:00", id, "USD/CNY", "Spot", "2025-03-07", "7.02");
        bill("md_forexquote_h", "H-3", "2025-03-08 10:00", id, "USD/CNY", "Spot", "2025-03-10", "7.03");

        // 12:00 lies one hour from both bills
        assertEquals(at("2025-03-05 13:00"), service.getForexQuoteInfo(id, "USD/CNY", at("2025-03-05 12:00"), null).getIssuetime());
        // a date with no bill: the nearest, here the earlier one (11 h before against 58 h after)
        assertEquals(at("2025-03-05 13:00"), service.getForexQuoteInfo(id, "USD/CNY", at("2025-03-06 00:00"), null).getIssuetime());
    }

    @Test
    void reversePairAndDashSeparator() {
        long id = usdCny();
        // Reversed and dash forms all resolve to the stored USD/CNY row, and the price stays 6.50,
        // so the quote is expected uninverted.
        for (String pair : new String[]{"CNY/USD", "USD-CNY", "CNY-USD"}) {
            ForexQuoteInfo spot = service.getForexQuoteInfo(id, pair, null, null);
            assertEquals("USD/CNY", spot.getFxquote(), pair);
            assertPrice("6.50", spot.getMiddleprice());
        }
        // Dm works on the normalised pair as well: 6.50 + 0.10 * 4 / 10 = 6.54.
        ForexQuoteInfo lin = service.getForexQuoteInfo(id, "CNY-USD", null, at("2025-03-16 00:00"));
        assertEquals("USD/CNY", lin.getFxquote());
        assertPrice("6.54", lin.getMiddleprice());
    }

    @Test
    void dashSeparatorWithDm() {
        ForexQuoteInfo lin = service.getForexQuoteInfo(usdCny(), "USD-CNY", null, at("2025-03-16 00:00"));
        // A successful lookup leaves errMsg null.
        assertNull(lin.getErrMsg());
        assertEquals("USD/CNY", lin.getFxquote());
        assertPrice("6.54", lin.getMiddleprice());
    }

    @Test
    void dmOutsideOrBetweenUnsortedOutputDates() {
        // The rows are unsorted and an EUR/CNY row lies on 1 March, so the service has to filter
        // by pair and order by date before interpolating.
        long id = bill("md_forexquote", "FX-003", "2025-03-10 10:00", null,
            "USD/CNY", "3M", "2025-05-12", "6.90", "USD/CNY", "Spot", "2025-03-12", "6.50",
            "USD/CNY", "1M", "2025-03-22", "6.60", "EUR/CNY", "Spot", "2025-03-01", "7.80");

        // A Dm before the first USD/CNY date takes the earliest row (spot 6.50), and one after the
        // last takes 3M (6.90); the EUR row dated 1 March is not used.
        assertPrice("6.50", service.getForexQuoteInfo(id, "USD/CNY", null, at("2025-03-01 00:00")).getMiddleprice());
        assertPrice("6.90", service.getForexQuoteInfo(id, "USD/CNY", null, at("2025-06-01 00:00")).getMiddleprice());
        // 10 of the 51 days from 1M to 3M
        BigDecimal mid = service.getForexQuoteInfo(id, "USD/CNY", null, at("2025-04-01 00:00")).getMiddleprice();
        // From 22 March to 12 May is 51 days, and 1 April is day 10 of them, giving about 6.6588;
        // a tolerance is used because the quotient does not terminate.
        assertEquals(6.60 + 0.30 * 10 / 51, mid.doubleValue(), 1e-9);
    }
}
