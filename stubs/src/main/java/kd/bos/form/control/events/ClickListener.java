// Stand-in for the platform's kd.bos.form API: listener of button clicks.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
