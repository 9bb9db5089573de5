// Stand-in for the platform's kd.bos.login API: JSON writing (a Date is written as its epoch millis).
package kd.bos.login.actions;

import java.util.Date;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return value instanceof Date d ? String.valueOf(d.getTime()) : JSON.toJSONString(value);
    }
}
