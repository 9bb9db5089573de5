/*
 * Keeps the one home-page setting of type yield in step with the yieldcurve field. A new form
 * takes its curve from the stored setting, and any non-empty change to the field replaces that
 * setting with a newly saved record.
 */
package kd.tmc.md.formplugin.home;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

public class AppHomeYieldInitEdit extends AbstractTmcBillEdit {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.initYieldData();
    }

    private void initYieldData() {
        QFilter[] filter = {new QFilter("type", "=", "yield")};
        // Reads the stored setting of type yield from the cache, fetching only its id and
        // yieldcurve fields.
        DynamicObject servConfInit = TmcDataServiceHelper.loadSingleFromCache("md_apphome_setting", "id,yieldcurve",filter);
        if (EmptyUtil.isNotBlank(servConfInit)) {
            DynamicObject yieldCurve = servConfInit.getDynamicObject("yieldcurve");
            // Only a non-empty stored curve is copied into the field.
            if (EmptyUtil.isNoEmpty(yieldCurve)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "yieldcurve", yieldCurve);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String key = args.getProperty().getName();
        switch (key) {
            case "yieldcurve":
                this.saveYieldData();
                break;
        }
    }

    private void saveYieldData() {
        DynamicObject yieldCurve = (DynamicObject) this.getModel().getValue("yieldcurve");
        // Clearing the field saves nothing, so the stored setting keeps its previous curve.
        if (EmptyUtil.isNoEmpty(yieldCurve)) {
            QFilter[] filter = {new QFilter("type", "=", "yield")};
            // Every setting of type yield is deleted before the new one is saved, so a successful
            // save leaves one such record holding the current curve.
            DeleteServiceHelper.delete("md_apphome_setting", filter);
            DynamicObject setting = TmcDataServiceHelper.newDynamicObject("md_apphome_setting");
            setting.set("type","yield");
            setting.set("yieldcurve",yieldCurve);
            TmcOperateServiceHelper.executeOperate("save", "md_apphome_setting", new DynamicObject[]{setting});
        }
    }
    
}
