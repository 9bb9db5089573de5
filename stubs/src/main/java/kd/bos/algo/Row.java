// Stand-in for the platform's kd.bos.algo API: one result row; columns by name, case-insensitive.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String column) {
        Object v = values.get(column);
        return v == null ? null : ((Number) v).longValue();
    }
}
