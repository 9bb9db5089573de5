/*
 * Backs a date-picking dialog. A click on btnok reads the model's date field. If the field is
 * empty, it shows an error and leaves the dialog open; otherwise it returns the Date to the parent
 * view and closes.
 */
package kd.tmc.md.formplugin.forex;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 
 * @description: 日期选择弹框的插件
 *
 */
public class DateParamFormPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        Date date = (Date)this.getModel().getValue("date");
        if(date == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择时间。", "DateIsNull", "tmc-md-formplugin"));
            return;
        }
        this.getView().returnDataToParent(date);
        this.getView().close();
    }
}
