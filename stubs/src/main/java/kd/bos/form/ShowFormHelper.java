// Stand-in for the platform's kd.bos.form API: builds the parameter of a lookup list.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setMultiSelect(isMultiSelect);
        p.setLookUp(true);
        p.getOpenStyle().setShowType(ShowType.Modal);
        return p;
    }

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isShowApproved) {
        return createShowListForm(formId, isMultiSelect);
    }
}
