/*
 * Takes over the list's delete operation. It refuses the whole delete if any selected row is not
 * in saved status. Otherwise it deletes the selected ids through the companion "_f7" entity of the
 * list's bound entity. It then cancels the platform's own delete and refreshes the view.
 */
package kd.tmc.md.formplugin.marketdata;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.tmc.fbp.common.enums.TcBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

/**
 * 数据行情视图列表插件
 */
public class MarketDataList extends AbstractTmcListPlugin {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operate = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("delete".equals(operate)) {
            ListSelectedRowCollection rows = args.getListSelectedData();
            for (ListSelectedRow row : rows) {
                // One row outside saved status is enough to cancel the operation for every
                // selected row and show a single error.
                if (!TcBillStatusEnum.SAVE.getValue().equals(row.getBillStatus())) {
                    this.getView().showErrorNotification(ResManager.loadKDString("数据已经启用，不能删除。", "MarketDataList_0", "tmc-md-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
            BillList billList = (BillList) this.getControl("billlistap");
            String entity = billList.getEntryEntity();//字段中获取的实体内码
            List<Long> ids = this.getSelectedIdList();
            // The yield line list maps to "md_yieldcurve_f7". Any other entity key K maps to
            // "K_f7".
            if (entity.equals("md_yieldline")) {//收益率曲线
                TmcOperateServiceHelper.execOperate("delete", "md_yieldcurve_f7", ids.toArray(), OperateOption.create());
            } else {
                TmcOperateServiceHelper.execOperate("delete", entity + "_f7", ids.toArray(), OperateOption.create());
            }
            // The platform delete is cancelled because the records were already deleted above. The
            // view is then updated so the list reflects the change.
            args.setCancel(true);
            this.getView().updateView();
        }
    }

}
