// Stand-in for the platform's kd.bos.form API: what to open (form id, status, custom params, callback).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private String formId;
    private OperationStatus status;
    private CloseCallBack closeCallBack;
    private boolean showTitle = true;

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatusValue(int value) {
        status = OperationStatus.forValue(value);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
