// Stand-in for the platform's kd.bos.form API: the view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    /** The control with this key, or null if the form has none. */
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    void showForm(FormShowParameter p);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer delay);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, Integer delay);

    void showErrorNotification(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);

    OperationResult invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();

    IFormView getParentView();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();
}
