// Stand-in for the platform's kd.bos.form API: a view's persistent string cache.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    /** A null value removes the key. */
    void put(String key, String value);
}
