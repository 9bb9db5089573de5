// Stand-in for the platform's kd.bos.entity API: the tree of a tree list and its current node.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();

    void setRoot(TreeNode root);

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);
}
