// Stand-in for the platform's kd.bos.form API: a chart axis with a title and category labels.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

public class Axis {
    private final String name;
    private final AxisType type;
    private List<String> categorys = new ArrayList<>();

    public Axis(String name, AxisType type) {
        this.name = name;
        this.type = type;
    }

    public void setCategorys(List<String> categorys) {
        this.categorys = new ArrayList<>(categorys);
    }

    public List<String> getCategorys() {
        return categorys;
    }

    public String getName() {
        return name;
    }
}
