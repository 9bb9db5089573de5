// Stand-in for the platform's kd.bos.entity API: one in-memory cache per application id, shared in the JVM.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new IAppCache() {
            private final Map<String, Object> values = new ConcurrentHashMap<>();

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }
        });
    }
}
