// Stand-in for the platform's kd.bos.form API: a tab page was selected.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TabSelectEvent extends EventObject {
    private final String tabKey;

    public TabSelectEvent(Object source, String tabKey) {
        super(source);
        this.tabKey = tabKey;
    }

    /** The key of the selected page. */
    public String getTabKey() {
        return tabKey;
    }
}
