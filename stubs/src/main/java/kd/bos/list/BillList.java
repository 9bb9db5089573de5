// Stand-in for the platform's kd.bos.list API: the bill list control of a list form.
package kd.bos.list;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final String entity;

    public BillList(String key, IFormView view, String entity) {
        super(key, view);
        this.entity = entity;
    }

    /** The entity id the list shows. */
    public String getEntryEntity() {
        return entity;
    }
}
