// Stand-in for the platform's kd.bos.form API: how a form is shown.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public ShowType getShowType() {
        return showType;
    }
}
