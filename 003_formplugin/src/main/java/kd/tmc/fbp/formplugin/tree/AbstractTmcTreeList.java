package kd.tmc.fbp.formplugin.tree;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;

/**
 * Base of the treasury tree lists. Node ids carry the whole path ("root/type#metal/currency#123"),
 * so every node model is parsed from its id and nothing is kept between events. Subclasses give
 * the levels, the children of a node and the bill-list filter of a node.
 */
public abstract class AbstractTmcTreeList extends AbstractTreeListPlugin {

    private static final String ROOT_ID = "root";

    /** The levels under the root, in depth order. */
    protected abstract List<TmcTreeNodeTypeProp> getTreeNodeTypeList();

    /** The children of a node (the root included); empty for a leaf. */
    protected abstract List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode);

    /** The bill-list filter of a node; null for none. */
    protected abstract QFilter getBillListFilter(TmcTreeNodeProp currNode);

    @Override
    public void initializeTree(EventObject e) {
        // Children null: loaded on demand through refreshNode.
        getTreeModel().setRoot(new TreeNode(null, ROOT_ID,
                ResManager.loadKDString("全部", "AbstractTmcTreeList_0", "tmc-fbp-formplugin")));
        getTreeModel().setCurrentNodeId(ROOT_ID);
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        String parentId = e.getNodeId();
        List<TreeNode> children = new ArrayList<>();
        for (TmcTreeNodeRefProp ref : loadTreeNodeList(getNodeModel(parentId))) {
            Object pk = ref.getRefEntityPkValue();
            String text = ref.getNodeName() != null ? ref.getNodeName() : String.valueOf(pk);
            TreeNode child = new TreeNode(parentId, parentId + "/" + ref.getNodeType().getName() + "#" + pk, text);
            if (ref.getNodeType().getLeafMode() == TmcTreeNodeTypeProp.LeafMode.LEAF) {
                child.setChildren(new ArrayList<>());
            }
            children.add(child);
        }
        e.setChildNodes(children);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        QFilter filter = getBillListFilter(getNodeModel(e.getNodeId()));
        if (filter != null) {
            e.addQFilter(filter);
        }
        e.setCancel(true);
    }

    /** The model of the current node (the root when none is selected). */
    protected TmcTreeNodeProp getCurrentNodeModel() {
        Object id = getTreeModel().getCurrentNodeId();
        return getNodeModel(id == null ? null : id.toString());
    }

    /** The current TreeNode, or the root when none is selected or it is not in the tree. */
    protected TreeNode getCurrentNode() {
        TreeNode root = getTreeModel().getRoot();
        Object id = getTreeModel().getCurrentNodeId();
        TreeNode node = id == null ? null : root.getTreeNode(id.toString(), getTreeNodeTypeList().size());
        return node != null ? node : root;
    }

    /** The level is the one named by the id's last "name#" segment; no segment means the root. */
    private TmcTreeNodeProp getNodeModel(String nodeId) {
        if (nodeId == null) {
            nodeId = ROOT_ID;
        }
        TmcTreeNodeTypeProp type = TmcTreeNodeTypeProp.ROOT;
        String last = nodeId.substring(nodeId.lastIndexOf('/') + 1);
        int hash = last.indexOf('#');
        if (hash > 0) {
            String name = last.substring(0, hash);
            for (TmcTreeNodeTypeProp t : getTreeNodeTypeList()) {
                if (t.getName().equals(name)) {
                    type = t;
                    break;
                }
            }
        }
        return new TmcTreeNodeProp(nodeId, type);
    }
}
