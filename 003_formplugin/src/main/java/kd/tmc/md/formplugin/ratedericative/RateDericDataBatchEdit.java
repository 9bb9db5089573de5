package kd.tmc.md.formplugin.ratedericative;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.md.common.helper.TimeZoneConvertHelper;

/**
 * 利率衍生品价格批量录入－编辑界面插件
 */
public class RateDericDataBatchEdit extends AbstractTmcBillEdit {

    /**
     * A new derivative on a row recomputes that row's business date from the derivative's publish
     * time and time zone, then clears the prices.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        if (propName.equals("ratedericative")) {//利率衍生品
            // Only the first entry of the change set is used for the row index.
            int rowIndex = args.getChangeSet()[0].getRowIndex();
            DynamicObject rateDericative = (DynamicObject) this.getModel().getValue("ratedericative", rowIndex);
            if (EmptyUtil.isNoEmpty(rateDericative)) {
                Date bizDate = TimeZoneConvertHelper.getBizDate(rateDericative, "publishtime", "timezone");
                // Set without raising propertyChanged, so no other field handlers fire for
                // bizdate.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "bizdate", bizDate, rowIndex);
            }
            // Prices are cleared even when the derivative was emptied. These calls pass no row
            // index, unlike the bizdate call.
            this.getModel().setValue("beginprice", null);
            this.getModel().setValue("endprice", null);
            this.getModel().setValue("buyprice", null);
            this.getModel().setValue("sellprice", null);
            this.getModel().setValue("maxprice", null);
            this.getModel().setValue("middleprice", null);
            this.getModel().setValue("minprice", null);
        }
    }
}
