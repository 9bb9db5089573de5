// Stand-in for the platform's kd.bos.form API: listener before the referenced record opens.
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {
    void beforeF7ViewDetail(BeforeF7ViewDetailEvent e);
}
