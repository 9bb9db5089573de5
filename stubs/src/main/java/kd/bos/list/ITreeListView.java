// Stand-in for the platform's kd.bos.list API: the tree side of a tree list view.
package kd.bos.list;

public interface ITreeListView {
    /** Reloads the current node's children if they are null, then re-filters the bill list. */
    void refreshTreeView();
}
