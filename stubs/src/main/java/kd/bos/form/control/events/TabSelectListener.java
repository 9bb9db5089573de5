// Stand-in for the platform's kd.bos.form API: listener of tab page selection.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent e);
}
