// Stand-in for the platform's kd.bos.form API: where a form is shown.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
