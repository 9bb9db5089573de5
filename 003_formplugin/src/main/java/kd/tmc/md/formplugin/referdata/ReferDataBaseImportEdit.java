/*
 * Before import data is applied, sets its datasource entry to the localized text 导入 (Import),
 * replacing any value the import file gave for that key.
 */
package kd.tmc.md.formplugin.referdata;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

public class ReferDataBaseImportEdit extends AbstractTmcBillEdit {

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        Map<String,Object> sourceData = e.getSourceData();
        sourceData.put("datasource", ResManager.loadKDString("导入", "ReferDataBaseImportEdit_0", "tmc-md-formplugin", new Object[0]));
    }
}
