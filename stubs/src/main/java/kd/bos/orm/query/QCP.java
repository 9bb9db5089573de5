// Stand-in for the platform's kd.bos.orm API: filter operator constants.
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";

    private QCP() {
    }
}
