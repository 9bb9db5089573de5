// Stand-in for the platform's kd.bos.form API: a chart series (a name and its values).
package kd.bos.form.chart;

public class Series {
    private final String name;
    private Number[] data = new Number[0];

    public Series(String name) {
        this.name = name;
    }

    public void setData(Number[] data) {
        this.data = data.clone();
    }

    public Number[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }
}
