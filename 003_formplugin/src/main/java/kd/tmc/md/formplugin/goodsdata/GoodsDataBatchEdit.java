/*
 * Fills dependent fields on a batch entry grid when a row's goods value changes. Each changed row
 * takes the currency id from the chosen goods. It also takes a business date that
 * TimeZoneConvertHelper derives from the goods' publishtime and timezone. The row's seven price
 * fields are then emptied, so no stale prices stay next to the newly chosen goods.
 */
package kd.tmc.md.formplugin.goodsdata;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.md.common.helper.TimeZoneConvertHelper;

public class GoodsDataBatchEdit extends AbstractTmcBillEdit {

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String propName = args.getProperty().getName();
        switch (propName) {
	        case "goods":
				// Every row of the change set (several in a batch fill) gets the goods' currency
				// and date.
				for (ChangeData changeData : args.getChangeSet()) {
					int rowIndex = changeData.getRowIndex();
					DynamicObject goods = (DynamicObject) this.getModel().getValue("goods",rowIndex);
					if(EmptyUtil.isNoEmpty(goods)) {
						long currency = goods.getDynamicObject("currency").getLong("id");
						this.getModel().setValue("currency", currency, rowIndex);

						Date bizDate = TimeZoneConvertHelper.getBizDate(goods, "publishtime", "timezone");
						// bizdate is written without raising a property-changed event, unlike the
						// plain setValue calls around it. Its change therefore does not feed back
						// into propertyChanged or other field listeners.
						TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "bizdate", bizDate, rowIndex);
					}
					// These clears of the row's prices run whether or not a goods was picked.
					this.getModel().setValue("beginprice", null, rowIndex);
					this.getModel().setValue("endprice", null, rowIndex);
					this.getModel().setValue("maxprice", null, rowIndex);
					this.getModel().setValue("minprice", null, rowIndex);
					this.getModel().setValue("mornprice", null, rowIndex);
					this.getModel().setValue("noonprice", null, rowIndex);
					this.getModel().setValue("settleprice", null, rowIndex);
				}
	            break;
        }
	}
}
