// Stand-in for the platform's kd.bos.entity API: an application cache.
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
