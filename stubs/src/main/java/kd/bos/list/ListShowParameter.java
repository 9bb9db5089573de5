// Stand-in for the platform's kd.bos.list API: opens a list (a lookup list when lookUp is set).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean multiSelect;
    private boolean lookUp;
    private Object[] selectedRows;

    public void setListFilterParameter(ListFilterParameter p) {
        listFilterParameter = p;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    /** The pks shown as already selected. */
    public void setSelectedRows(Object[] pks) {
        selectedRows = pks;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }
}
