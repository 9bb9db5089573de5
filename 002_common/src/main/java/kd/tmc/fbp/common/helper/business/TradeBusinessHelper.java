package kd.tmc.fbp.common.helper.business;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.util.TcDateUtils;

/**
 * Working-day arithmetic over work calendars. Each calendar record lists days in its entry
 * "entryentity" (date, isworkday). A day is a working day unless some calendar marks it
 * non-working; an unlisted day is a working day from Monday to Friday.
 */
public final class TradeBusinessHelper {

    private TradeBusinessHelper() {
    }

    /** The date (at 00:00) moved forward by delayDays working days; unchanged when delayDays <= 0. */
    public static Date callSettleDelayDate(DynamicObjectCollection workCalendars, Date date, int delayDays) {
        Date d = TcDateUtils.truncateDate(date);
        for (int n = 0; d != null && n < delayDays; ) {
            d = TcDateUtils.getNextDay(d, 1);
            if (isWorkDay(workCalendars, d)) {
                n++;
            }
        }
        return d;
    }

    /** The date (at 00:00) rolled to a working day by the method; a null method leaves it as is. */
    public static Date callAdjustSettleDate(DynamicObjectCollection workCalendars, Date date, AdjustMethodEnum method) {
        Date d = TcDateUtils.truncateDate(date);
        if (d == null || method == null || isWorkDay(workCalendars, d)) {
            return d;
        }
        boolean following = method == AdjustMethodEnum.forward || method == AdjustMethodEnum.modforward;
        Date adjusted = roll(workCalendars, d, following ? 1 : -1);
        boolean modified = method == AdjustMethodEnum.modforward || method == AdjustMethodEnum.modbackward;
        if (modified && month(adjusted) != month(d)) {
            adjusted = roll(workCalendars, d, following ? -1 : 1);
        }
        return adjusted;
    }

    private static Date roll(DynamicObjectCollection workCalendars, Date d, int step) {
        Date r = TcDateUtils.getNextDay(d, step);
        while (!isWorkDay(workCalendars, r)) {
            r = TcDateUtils.getNextDay(r, step);
        }
        return r;
    }

    private static int month(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.MONTH);
    }

    private static boolean isWorkDay(DynamicObjectCollection workCalendars, Date d) {
        boolean listedWorkDay = false;
        if (workCalendars != null) {
            for (DynamicObject calendar : workCalendars) {
                for (DynamicObject day : calendar.getDynamicObjectCollection("entryentity")) {
                    if (TcDateUtils.isSameDay(day.getDate("date"), d)) {
                        if (!day.getBoolean("isworkday")) {
                            return false;
                        }
                        listedWorkDay = true;
                    }
                }
            }
        }
        if (listedWorkDay) {
            return true;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
    }
}
