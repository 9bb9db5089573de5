// Stand-in for the platform's kd.bos.form API: a text field, optionally with a button.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    private final List<ClickListener> buttonListeners = new ArrayList<>();

    public TextEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addButtonClickListener(ClickListener l) {
        buttonListeners.add(l);
    }

    public List<ClickListener> getButtonClickListeners() {
        return buttonListeners;
    }
}
