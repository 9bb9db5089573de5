// Stand-in for the platform's kd.bos.form API: the answer to a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
