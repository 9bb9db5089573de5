// Stand-in for the platform's kd.bos.form API: a tab container; page selections reach its listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public Tab(String key, IFormView view) {
        super(key, view);
    }

    public void addTabSelectListener(TabSelectListener l) {
        listeners.add(l);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return listeners;
    }
}
