// Stand-in for the platform's kd.bos.form API: the user committed a field edit (raw text).
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeFieldPostBackEvent extends EventObject {
    private final Object value;
    private final int rowIndex;
    private boolean cancel;

    public BeforeFieldPostBackEvent(Object source, Object value, int rowIndex) {
        super(source);
        this.value = value;
        this.rowIndex = rowIndex;
    }

    public Object getValue() {
        return value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
