/*
 * Derives a business date from a record's publish time in seconds and its publish time zone, then
 * shifts it by that zone's raw offset minus the system zone's.
 */
package kd.tmc.md.common.helper;

import java.util.Date;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.KDDateUtils;
import kd.tmc.fbp.common.util.TcDateUtils;

/**
 * 查询时区相关的工具类
 */
public class TimeZoneConvertHelper {

    public static Date getBizDate(DynamicObject baseData, String timeName, String timeZoneName) {
        Long publishTime = baseData.getLong(timeName);
        Date time = new Date(TcDateUtils.getCurrentDate().getTime());
        // A stored -1 means no publish time, so the current date stays unshifted, while 3600 would
        // add one hour.
        if (!publishTime.equals(-1L)) {
            // 发布时间以秒计，叠加到当前日期上
            time = new Date(TcDateUtils.getCurrentDate().getTime() + publishTime * 1000L);
        }

        // 发布时区
        TimeZone timeZone = TcDateUtils.getTimeZone(baseData.getDynamicObject(timeZoneName));
        // 本地时区
        TimeZone sysZone = KDDateUtils.getSysTimeZone();

        // 时间偏移量 = 发布时区偏移量 - 本地时区偏移量
        return new Date(time.getTime() + (timeZone.getRawOffset() - sysZone.getRawOffset()));
    }
}
