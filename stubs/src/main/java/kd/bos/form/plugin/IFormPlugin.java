// Stand-in for the platform's kd.bos.form API: a form plug-in and the lifecycle events the host sends it.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public interface IFormPlugin {
    void setView(IFormView view);

    void registerListener(EventObject e);

    void afterCreateNewData(EventObject e);

    void afterCopyData(EventObject e);

    void beforeBindData(EventObject e);

    void afterBindData(EventObject e);

    void beforePropertyChanged(PropertyChangedArgs e);

    void propertyChanged(PropertyChangedArgs e);

    void beforeFieldPostBack(BeforeFieldPostBackEvent e);

    void beforeDoOperation(BeforeDoOperationEventArgs args);

    void afterDoOperation(AfterDoOperationEventArgs args);

    void closedCallBack(ClosedCallBackEvent e);

    void confirmCallBack(MessageBoxClosedEvent e);

    void beforeDeleteRow(BeforeDeleteRowEventArgs e);

    void afterDeleteRow(AfterDeleteRowEventArgs e);

    void afterAddRow(AfterAddRowEventArgs e);

    void beforeImportData(BeforeImportDataEventArgs e);

    void afterImportData(ImportDataEventArgs e);
}
