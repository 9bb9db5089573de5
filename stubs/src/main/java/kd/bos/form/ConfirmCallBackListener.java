// Stand-in for the platform's kd.bos.form API: names the answer of a confirm box.
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
