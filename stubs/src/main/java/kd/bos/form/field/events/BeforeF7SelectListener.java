// Stand-in for the platform's kd.bos.form API: listener before a base-data lookup opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
