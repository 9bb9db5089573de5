// Stand-in for the platform's kd.bos.form API: the children of a tree node are asked for.
package kd.bos.form.control.events;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class RefreshNodeEvent extends TreeNodeEvent {
    private List<TreeNode> childNodes;

    public RefreshNodeEvent(Object source, String nodeId) {
        super(source, nodeId);
    }

    public void setChildNodes(List<TreeNode> childNodes) {
        this.childNodes = childNodes;
    }

    public List<TreeNode> getChildNodes() {
        return childNodes;
    }
}
