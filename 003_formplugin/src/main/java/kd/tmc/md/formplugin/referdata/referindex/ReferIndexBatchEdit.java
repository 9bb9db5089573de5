package kd.tmc.md.formplugin.referdata.referindex;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.md.common.helper.TimeZoneConvertHelper;

public class ReferIndexBatchEdit  extends AbstractTmcBillEdit {

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();

        switch (propName){

            case "referindex":
                // Every row of the change set (several in a batch fill) is handled; its row index is
                // used both to read the index and to write bizdate.
                for (ChangeData changeData : args.getChangeSet()) {
                    int rowIndex = changeData.getRowIndex();
                    DynamicObject index = (DynamicObject) this.getModel().getValue("referindex",rowIndex);
                    if(EmptyUtil.isNoEmpty(index)){
                        Date bizDate = TimeZoneConvertHelper.getBizDate(index,"issuetime","issuezone");
                        // Set without firing a property-changed event, so writing bizdate does not
                        // re-enter this handler. If no index is chosen, bizdate keeps its old value.
                        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"bizdate",bizDate,rowIndex);
                    }
                }
                break;
            default:

        }

    }
}
