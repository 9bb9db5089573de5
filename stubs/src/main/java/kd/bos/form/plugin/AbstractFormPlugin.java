// Stand-in for the platform's kd.bos.form API: the base of form plug-ins (every event a no-op).
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * Gives form plug-ins a base whose event handlers all do nothing, and whose addClickListeners
 * wires this plug-in only to named controls that are Buttons. In this stub addItemClickListeners
 * has an empty body; in the platform it registers the plug-in on the named toolbars, usually from
 * registerListener, so that their item clicks reach it.
 */
public class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {
    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            if (getControl(key) instanceof Button b) {
                b.addClickListener(this);
            }
        }
    }

    /** The host sends every toolbar item click to every plug-in, so there is nothing to wire. */
    public void addItemClickListeners(String... keys) {
    }

    @Override
    public void registerListener(EventObject e) {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void afterCopyData(EventObject e) {
    }

    @Override
    public void beforeBindData(EventObject e) {
    }

    @Override
    public void afterBindData(EventObject e) {
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }

    @Override
    public void click(EventObject evt) {
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
    }
}
