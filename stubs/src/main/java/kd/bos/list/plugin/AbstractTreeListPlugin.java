// Stand-in for the platform's kd.bos.list API: the base of tree-list plug-ins and the tree events.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.stub.FormView;

public class AbstractTreeListPlugin extends AbstractListPlugin {
    protected ITreeModel getTreeModel() {
        return ((FormView) getView()).getTreeModel();
    }

    public ITreeListView getTreeListView() {
        return (FormView) getView();
    }

    /** A tree-toolbar button was clicked (source = the button control). */
    public void treeToolbarClick(EventObject e) {
    }

    /** At open, after createTreeListView: build the root with getTreeModel().setRoot(..). */
    public void initializeTree(EventObject e) {
    }

    /** The children of a node are asked for: answer with e.setChildNodes(..). */
    public void refreshNode(RefreshNodeEvent e) {
    }

    public void treeNodeClick(TreeNodeEvent e) {
    }

    /** After a node click: add the bill-list filter of that node. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
