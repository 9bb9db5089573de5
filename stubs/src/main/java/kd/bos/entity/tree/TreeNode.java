// Stand-in for the platform's kd.bos.entity API: a node of a tree list (children null = not loaded).
package kd.bos.entity.tree;

import java.util.List;

public class TreeNode {
    private String id;
    private String parentid;
    private String text;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    /** This node or a descendant with the id, searched at most depth levels down. */
    public TreeNode getTreeNode(String id, int depth) {
        if (id != null && id.equals(this.id)) {
            return this;
        }
        if (children == null || depth <= 0) {
            return null;
        }
        for (TreeNode c : children) {
            TreeNode n = c.getTreeNode(id, depth - 1);
            if (n != null) {
                return n;
            }
        }
        return null;
    }
}
