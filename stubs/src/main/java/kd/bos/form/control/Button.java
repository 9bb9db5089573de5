// Stand-in for the platform's kd.bos.form API: a button; clicks reach its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Button extends Control {
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Button(String key, IFormView view) {
        super(key, view);
    }

    public void addClickListener(ClickListener l) {
        clickListeners.add(l);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
