/*
 * Checks that getBizDate turns a goods record's publish time, held as seconds after midnight, and
 * its time-zone record into a Date. The stub store is reset and seeded with a GMT-05:00 zone, and
 * each expected value is built from today's midnight in the system zone.
 */
package kd.tmc.md.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

class TimeZoneConvertHelperTest {

    private static DynamicObject goods(long publishTime, DynamicObject zone) {
        DynamicObject g = Store.newObject("tbd_goodsdefined");
        g.set("publishtime", publishTime);
        g.set("timezone", zone);
        return g;
    }

    @Test
    void getBizDate() {
        Store.reset();
        DynamicObject zone = Store.newObject("bd_timezone");
        zone.set("number", "GMT-05:00");
        Store.save(zone);
        long today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()).getTime();
        // Example: with the system zone at UTC+8, shift is -18000000 - 28800000 = -46800000 ms
        // (-13 h), so a 10:00 publish lands at 21:00 of the previous system day.
        long shift = -5 * 3600_000L - TimeZone.getDefault().getRawOffset();

        // 10:00 published in UTC-5, moved by the publish zone's offset minus the system zone's
        Date d = TimeZoneConvertHelper.getBizDate(goods(36000, Store.load("bd_timezone", zone.getPkValue())), "publishtime", "timezone");
        assertEquals(today + 36000_000L + shift, d.getTime());
        // -1 leaves today at midnight; no zone means the system zone
        assertEquals(today, TimeZoneConvertHelper.getBizDate(goods(-1, null), "publishtime", "timezone").getTime());
    }
}
