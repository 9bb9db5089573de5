/*
 * Replaces the list's new button with a batch entry form for index data. Clicking tblnew cancels
 * the default new action and opens md_dataindex_batch in a new main tab. When that tab closes, the
 * callback id brings control back to closedCallBack, which runs the refresh operation so rows
 * added in the batch form appear in the list.
 */
package kd.tmc.md.formplugin.referdata.referindex;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;

public class ReferIndexList extends AbstractListPlugin {

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("tblnew".equals(key)) {
            evt.setCancel(true);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("md_dataindex_batch");
            // 设置弹出页面的返回参数
            CloseCallBack closeCallBack = new CloseCallBack(this, "close_refresh");
            // 设置返回参数回调的标识
            showParameter.setCloseCallBack(closeCallBack);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Callbacks with any other id are only passed to the superclass.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "close_refresh")) {
            getView().invokeOperation("refresh");
        }
    }
}
