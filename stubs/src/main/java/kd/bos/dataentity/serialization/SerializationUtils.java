// Stand-in for the platform's kd.bos.dataentity API: JSON parsing (a Date is its epoch millis).
package kd.bos.dataentity.serialization;

import java.util.Date;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (json == null || json.equals("null")) {
            return null;
        }
        return type == Date.class ? (T) new Date(Long.parseLong(json.trim())) : JSON.parseObject(json, type);
    }
}
