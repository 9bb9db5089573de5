/*
 * Connects generateStructEntry to the bill's events. Before save, fintoolcal and fintoolcalnotip,
 * it rebuilds the structure entry and cancels the operation when a tool-row check fails.
 * fintoolcal also shows a success tip when rows were produced, while fintoolcalnotip stays silent
 * for callers such as the chart tab. It also rebuilds after binding when the bill is not opened as
 * new, and after data import; in both of these cases the result is ignored.
 */
package kd.tmc.md.formplugin.yieldcurve;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

public class YieldCurveTabStructPlugin extends YieldCurveCommonPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();


        // Saving rebuilds the entry first, so the saved structure rows match the tool rows.
        if("save".equals(source.getOperateKey())) {
            boolean isFail = generateStructEntry();
            args.setCancel(isFail);
        }

        //控件选项卡上的计算折现因子、收益率曲线按钮
        if("fintoolcal".equals(source.getOperateKey())) {
            boolean isFail = generateStructEntry();
            args.setCancel(isFail);
            if (!isFail) {
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("structentry");
                // The tip appears only if at least one date fell after referdate; valid input that
                // yields no rows shows nothing.
                if (entryEntity.size()  > 0) {
                    this.getView().showSuccessNotification(String.format(ResManager.loadKDString("计算成功！", "YieldCurveTabStructPlugin_0", "tmc-md-formplugin", new Object[0])));
                }
            }
        }

        //控件选项卡上的计算折现因子、收益率曲线按钮，因为计算之后，必然会显示气泡，使用该方法既能计算，又能不显示气泡
        if("fintoolcalnotip".equals(source.getOperateKey())) {
            boolean isFail = generateStructEntry();
            args.setCancel(isFail);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //编辑、查看状态
        if (OperationStatus.ADDNEW.getValue() != this.getView().getFormShowParameter().getStatus().getValue()) {
            generateStructEntry();
        }

    }

    @Override
    public void afterImportData(ImportDataEventArgs e){
        super.afterImportData(e);
        // Imported tool rows are turned into structure rows right away; a failed check only shows
        // its tip.
        generateStructEntry();
    }
}
