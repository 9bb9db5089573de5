// Stand-in for the platform's kd.bos.form API: the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
