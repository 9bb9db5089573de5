// Stand-in for the platform's kd.bos.form API: a line series.
package kd.bos.form.chart;

public class LineSeries extends Series {
    private String itemColor;
    private boolean smooth;

    public LineSeries(String name) {
        super(name);
    }

    public void setItemColor(String color) {
        itemColor = color;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
}
