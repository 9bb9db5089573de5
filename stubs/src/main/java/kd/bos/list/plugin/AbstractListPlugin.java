// Stand-in for the platform's kd.bos.list API: the base of list plug-ins.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.stub.FormView;

public class AbstractListPlugin extends AbstractFormPlugin {
    /** The rows selected in the list, in selection order. */
    protected ListSelectedRowCollection getSelectedRows() {
        return ((FormView) getView()).getSelectedRows();
    }

    protected void reload() {
        ((FormView) getView()).reloadList();
    }

    public void billClosedCallBack(BillClosedCallBackEvent e) {
    }

    public void createTreeListView(CreateTreeListViewEvent e) {
    }
}
