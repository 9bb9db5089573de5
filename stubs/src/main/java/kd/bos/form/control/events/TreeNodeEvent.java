// Stand-in for the platform's kd.bos.form API: a tree node was clicked.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {
    private final String nodeId;

    public TreeNodeEvent(Object source, String nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }
}
