// Stand-in for the platform's kd.bos.form API: the kind of a chart axis.
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
