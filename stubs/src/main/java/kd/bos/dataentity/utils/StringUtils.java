// Stand-in for the platform's kd.bos.dataentity API: string helpers.
package kd.bos.dataentity.utils;

import java.util.Objects;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().isBlank();
    }
}
