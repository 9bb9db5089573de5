/*
 * Resets rows of the batch price entry grid when their rate derivative changes. Each changed row
 * gets a business date worked out from the derivative's "publishtime" and "timezone" fields by
 * TimeZoneConvertHelper. All seven price fields of that row are then cleared.
 */
package kd.tmc.md.formplugin.ratedericative;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.md.common.helper.TimeZoneConvertHelper;

/**
 * 利率衍生品价格批量录入－编辑界面插件
 */
public class RateDericDataBatchEdit extends AbstractTmcBillEdit {

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        if (propName.equals("ratedericative")) {//利率衍生品
            // Every row of the change set (several in a batch fill) is handled.
            for (ChangeData changeData : args.getChangeSet()) {
                int rowIndex = changeData.getRowIndex();
                // The derivative is read back from the model at the changed row, not taken from
                // the ChangeData value.
                DynamicObject rateDericative = (DynamicObject) this.getModel().getValue("ratedericative", rowIndex);
                if (EmptyUtil.isNoEmpty(rateDericative)) {
                    Date bizDate = TimeZoneConvertHelper.getBizDate(rateDericative, "publishtime", "timezone");
                    // The date is written without firing a property-change event, so writing
                    // bizdate does not start another round of change handling.
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "bizdate", bizDate, rowIndex);
                }
                // The row's prices are cleared even when the derivative was emptied.
                this.getModel().setValue("beginprice", null, rowIndex);
                this.getModel().setValue("endprice", null, rowIndex);
                this.getModel().setValue("buyprice", null, rowIndex);
                this.getModel().setValue("sellprice", null, rowIndex);
                this.getModel().setValue("maxprice", null, rowIndex);
                this.getModel().setValue("middleprice", null, rowIndex);
                this.getModel().setValue("minprice", null, rowIndex);
            }
        }
    }
}
