/*
 * Backs the market data view edit form. After binding it sets the reference date to today without
 * leaving the form marked as changed. After a successful enable or disable it refreshes the form.
 * Its toolbar opens either the date axis list or a modal pricing rule form. The callback id
 * "pricerule" links the modal opened in itemClick to closedCallBack, which copies the returned
 * rule and reference date back into the model.
 */
package kd.tmc.md.formplugin.marketdata;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * @数据行情视图编辑界面插件
 **/
public class MarketDataEdit extends AbstractTmcBillEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getModel().setValue("referdate", TcDateUtils.getCurrentDate());//默认当前日期
        // This must come after the setValue above; otherwise the default date alone would count as
        // an unsaved edit.
        this.getModel().setDataChanged(false);//重置修改状态，关闭的时候就不提示保存。
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only these two operation keys refresh, and only when a result exists and reports
        // success.
        if (StringUtils.equals("enable", args.getOperateKey()) || StringUtils.equals("disable", args.getOperateKey())) {
            OperationResult opResult = args.getOperationResult();
            if (opResult != null && opResult.isSuccess()) {
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("bar_setdateaxis".equals(evt.getItemKey())) {//设置时间轴
            ListShowParameter param = ShowFormHelper.createShowListForm("tbd_dateaxis", false, 0, false);
            this.getView().showForm(param);
        }
        if ("bar_pricerule".equalsIgnoreCase(evt.getItemKey())) {//定价规则
            CloseCallBack closeCallBack = new CloseCallBack(this, "pricerule");
            BaseShowParameter param = new BaseShowParameter();
            param.getOpenStyle().setShowType(ShowType.Modal);
            param.setFormId("md_pricerule_l");
            // The current rule id and reference date are passed only when a rule is already
            // selected; otherwise the modal opens with no preset values.
            DynamicObject pricerule = (DynamicObject) this.getModel().getValue("pricerule");
            if (EmptyUtil.isNoEmpty(pricerule)) {
                param.setCustomParam("pricerule", pricerule.getLong("id"));
                param.setCustomParam("referdate", this.getModel().getValue("referdate"));
            }
            // The rule form always opens in add-new status, even when an existing rule id is
            // passed.
            param.setBillStatus(BillOperationStatus.ADDNEW);
            param.setCloseCallBack(closeCallBack);
            this.getView().showForm(param);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("pricerule".equals(event.getActionId())) {
            DynamicObject data = (DynamicObject) event.getReturnData();
            // An empty return, for example when the modal is closed without returning data, leaves
            // both fields untouched.
            if (EmptyUtil.isNoEmpty(data)) {
                DynamicObject pricerule = (DynamicObject) data.get("pricerule");
                // The returned data is read as a DynamicObject with "pricerule" and "referdate"
                // entries, and both go straight into this form's fields of the same names.
                this.getModel().setValue("referdate",  data.get("referdate"));
                this.getModel().setValue("pricerule", pricerule);
            }
        }
    }
}
