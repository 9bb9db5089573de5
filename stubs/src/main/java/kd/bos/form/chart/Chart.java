// Stand-in for the platform's kd.bos.form API: a chart; what was drawn stays readable.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Chart extends Control {
    private final List<Series> series = new ArrayList<>();
    private final Map<Position, String> margins = new EnumMap<>(Position.class);
    private Axis xAxis;
    private Axis yAxis;

    public Chart(String key, IFormView view) {
        super(key, view);
    }

    public void clearData() {
        series.clear();
        xAxis = null;
        yAxis = null;
    }

    public Axis createXAxis(String name, AxisType type) {
        xAxis = new Axis(name, type);
        return xAxis;
    }

    public Axis createYAxis(String name, AxisType type) {
        yAxis = new Axis(name, type);
        return yAxis;
    }

    public LineSeries createSeries(String name) {
        LineSeries s = new LineSeries(name);
        series.add(s);
        return s;
    }

    public void setMargin(Position pos, String css) {
        margins.put(pos, css);
    }

    /** The stand-in keeps its state current; nothing to push. */
    public void refresh() {
    }

    public Axis getXAxis() {
        return xAxis;
    }

    public List<Series> getSeries() {
        return series;
    }
}
