/*
 * Dialog that asks for a single date later than the curve's reference date. Before binding, it
 * reads referdate from a JSON custom parameter and sets the date control's minimum to the next
 * day. Clicking btnok with a date returns that date to the parent form and closes the dialog;
 * without a date it shows an error and stays open.
 */
package kd.tmc.md.formplugin.yieldcurve;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;

public class YieldCurveDateEditPlugin extends AbstractFormPlugin implements ClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // btnok has to be registered here, or click is never called for it.
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //设置datetimeedit最小值
        Date referdate = SerializationUtils.fromJsonString((String)this.getView().getFormShowParameter().getCustomParam("referdate"), Date.class);
        ((DateTimeEdit)this.getView().getControl("date")).setMinDate(TcDateUtils.getNextDay(referdate, 1));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The cast assumes that only buttons are registered as click sources.
        Button source = (Button) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("btnok", key)) {
            if(EmptyUtil.isEmpty(this.getModel().getValue("date"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择日期。", "YieldCurveDate_0", "tmc-md-formplugin", new Object[0]));
                return;
            }
            // The data is returned before the close operation runs, so the parent receives the
            // chosen date.
            this.getView().returnDataToParent(this.getModel().getValue("date"));
            this.getView().invokeOperation("close");
        }
    }
}
