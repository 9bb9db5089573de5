// Stand-in for the platform's kd.bos.list API: collects the list filter of a clicked tree node.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
    private final String nodeId;
    private final List<QFilter> qFilters = new ArrayList<>();
    private boolean cancel;

    public BuildTreeListFilterEvent(Object source, String nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** Drops the default tree filter (the stand-in has none). */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
