// Stand-in for the platform's kd.bos.form API: before a toolbar item click; cancel stops it.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey) {
        super(source, itemKey);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
