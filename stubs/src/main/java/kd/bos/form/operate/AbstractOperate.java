// Stand-in for the platform's kd.bos.form API: an operation run on a form.
package kd.bos.form.operate;

public abstract class AbstractOperate {
    private final String operateKey;

    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
