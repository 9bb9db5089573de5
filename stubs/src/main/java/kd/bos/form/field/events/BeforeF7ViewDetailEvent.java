// Stand-in for the platform's kd.bos.form API: the referenced record of a field is about to open.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeF7ViewDetailEvent extends EventObject {
    private final Object pkId;
    private boolean cancel;

    public BeforeF7ViewDetailEvent(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
