// Stand-in for the platform's kd.bos.form API: a base-data field with its lookup (F7).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<BeforeF7ViewDetailListener> detailListeners = new ArrayList<>();

    public BasedataEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener l) {
        f7Listeners.add(l);
    }

    public void addBeforeF7ViewDetailListener(BeforeF7ViewDetailListener l) {
        detailListeners.add(l);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return f7Listeners;
    }

    public List<BeforeF7ViewDetailListener> getBeforeF7ViewDetailListeners() {
        return detailListeners;
    }
}
