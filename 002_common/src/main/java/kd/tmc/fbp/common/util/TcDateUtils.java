package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * Date helpers in the JVM default zone. A null date gives null (false for isSameDay).
 */
public final class TcDateUtils {

    private TcDateUtils() {
    }

    /** Today at 00:00:00.000. */
    public static Date getCurrentDate() {
        return truncateDate(new Date());
    }

    /** Whole calendar days from start to end (negative when end is earlier). */
    public static int getDiffDays(Date start, Date end) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(start.toInstant().atZone(zone).toLocalDate(),
                end.toInstant().atZone(zone).toLocalDate());
    }

    /** dateOnly: the day at 00:00; otherwise the instant truncated to whole seconds. */
    public static Date getDataFormat(Date date, boolean dateOnly) {
        if (date == null) {
            return null;
        }
        return dateOnly ? truncateDate(date) : new Date(date.getTime() / 1000 * 1000);
    }

    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && getDiffDays(a, b) == 0;
    }

    public static Date truncateDate(Date d) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Null or blank text gives null; text that does not match the pattern throws. */
    public static Date stringToDate(String text, String pattern) {
        if (text == null || text.isBlank()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("日期“%1$s”不符合格式“%2$s”。",
                    "TcDateUtils_0", "tmc-fbp-common"), text, pattern));
        }
    }

    public static String formatString(Date d, String pattern) {
        return d == null ? "" : new SimpleDateFormat(pattern).format(d);
    }

    /** d plus the given calendar days, keeping the time of day. */
    public static Date getNextDay(Date d, int days) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * The zone of a time-zone record, whose number holds a Java zone id ("Asia/Shanghai",
     * "GMT+08:00"). No record, a blank id or an unknown id gives the system zone.
     */
    public static TimeZone getTimeZone(DynamicObject timeZone) {
        String id = timeZone == null ? null : timeZone.getString("number");
        if (id == null || id.isBlank()) {
            return TimeZone.getDefault();
        }
        try {
            return TimeZone.getTimeZone(ZoneId.of(id.trim()));
        } catch (DateTimeException e) {
            return TimeZone.getDefault();
        }
    }
}
