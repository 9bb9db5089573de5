/*
 * Opens the batch entry form "md_dataratederic_batch" in a new main tab after the "batchnew"
 * operation. When that form closes, the list refreshes. The callback id "tblbatchnew" links the
 * two steps.
 */
package kd.tmc.md.formplugin.ratedericative;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 利率衍生品批量录入-列表插件
 */
public class RateDericDataList extends AbstractListPlugin {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs Args) {
        super.afterDoOperation(Args);
        String operateKey = Args.getOperateKey();
        // This runs after the operation, so whatever "batchnew" does first has already happened
        // when the form opens.
        if ("batchnew".equals(operateKey)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("md_dataratederic_batch");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCloseCallBack(new CloseCallBack(this, "tblbatchnew"));
            this.getView().showForm(showParameter);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // The list refreshes on every close of the batch form, whether or not anything was saved.
        if ("tblbatchnew".equals(e.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
    }
}
