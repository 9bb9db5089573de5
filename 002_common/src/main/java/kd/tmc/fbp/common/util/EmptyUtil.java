package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * Emptiness tests shared by the treasury code. Null, "", empty collections, maps and arrays, and
 * any numeric zero count as empty; Boolean, Date and data objects never do.
 */
public final class EmptyUtil {

    private EmptyUtil() {
    }

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        if (o instanceof BigDecimal) {
            return ((BigDecimal) o).signum() == 0;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() == 0;
        }
        return false;
    }

    public static boolean isNoEmpty(Object o) {
        return !isEmpty(o);
    }

    public static boolean isAnyoneEmpty(Object... objs) {
        for (Object o : objs) {
            if (isEmpty(o)) {
                return true;
            }
        }
        return false;
    }

    /** Not null and, for text, not whitespace only. */
    public static boolean isNotBlank(Object o) {
        return o != null && !(o instanceof CharSequence && o.toString().trim().isEmpty());
    }
}
