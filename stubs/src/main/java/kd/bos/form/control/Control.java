// Stand-in for the platform's kd.bos.form API: a control of a form, known by its key.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {
    protected final String key;
    protected final IFormView view;

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }
}
