// Stand-in for the platform's kd.bos.list API: a tree list builds its tree view.
package kd.bos.list.events;

import java.util.EventObject;

public class CreateTreeListViewEvent extends EventObject {
    public CreateTreeListViewEvent(Object source) {
        super(source);
    }
}
