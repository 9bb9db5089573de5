// Stand-in for the platform's kd.bos.form API: a base-data lookup is about to open.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private final IDataEntityProperty property;
    private final int row;
    private final FormShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row, FormShowParameter p) {
        super(source);
        this.property = property;
        this.row = row;
        this.formShowParameter = p;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
