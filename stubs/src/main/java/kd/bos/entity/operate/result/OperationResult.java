// Stand-in for the platform's kd.bos.entity API: the outcome of an operation.
package kd.bos.entity.operate.result;

public class OperationResult {
    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
