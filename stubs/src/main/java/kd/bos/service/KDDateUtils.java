// Stand-in for the platform's kd.bos.service API: the system time zone (the JVM default).
package kd.bos.service;

import java.util.TimeZone;

public final class KDDateUtils {
    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
