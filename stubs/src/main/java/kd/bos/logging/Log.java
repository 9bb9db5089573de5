// Stand-in for the platform's kd.bos.logging API: a logger.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);
}
