/*
 * Links a list to a batch-entry form. After the batchnew operation completes, the list opens
 * md_datagoods_batch in a new main tab, with a close callback tagged tblbatchnew. When that form
 * closes, closedCallBack matches the tag and runs the refresh operation. Other operation keys and
 * action ids do nothing beyond the base class.
 */
package kd.tmc.md.formplugin.goodsdata;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;

public class GoodsDataList extends AbstractListPlugin {

	@Override
    public void afterDoOperation(AfterDoOperationEventArgs Args) {
        super.afterDoOperation(Args);
        String operateKey = Args.getOperateKey();
        switch (operateKey) {
            case "batchnew":
                final FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("md_datagoods_batch");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // This action id must match the case in closedCallBack, or the list will not
                // refresh after the batch form closes.
                showParameter.setCloseCallBack(new CloseCallBack(this, "tblbatchnew"));
                this.getView().showForm(showParameter);
                break;
            default:
                break;

        }
    }

	@Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        switch (e.getActionId()) {
            case "tblbatchnew":
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }
}
