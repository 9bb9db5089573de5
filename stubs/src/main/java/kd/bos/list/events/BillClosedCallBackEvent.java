// Stand-in for the platform's kd.bos.list API: a bill opened from this list closed.
package kd.bos.list.events;

import java.util.EventObject;

public class BillClosedCallBackEvent extends EventObject {
    public BillClosedCallBackEvent(Object source) {
        super(source);
    }
}
