// Stand-in for the platform's kd.bos.logging API: info is dropped, warn goes to stderr.
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> c) {
        return new Log() {
            @Override
            public void info(String msg) {
            }

            @Override
            public void info(String format, Object... args) {
            }

            @Override
            public void warn(String msg) {
                System.err.println("WARN " + c.getSimpleName() + ": " + msg);
            }
        };
    }
}
