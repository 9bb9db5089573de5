package kd.tmc.fbp.formplugin.chart;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.Series;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Base of line-chart plug-ins: draws the subclass's categories and series onto its chart control.
 * It does not draw by itself; the subclass calls drawChart().
 */
public abstract class AbstractLineChartEdit extends AbstractFormPlugin {

    private static final String[] PALETTE = {"#5B8FF9", "#5AD8A6", "#F6BD16", "#E8684A"};

    protected abstract String getChartCtlName();

    protected abstract String getXTitleName();

    protected abstract String getYTitleName();

    /** The category labels of the x axis. */
    protected abstract String[] getXValue();

    /** One element per line, each a List of numbers aligned with getXValue(). */
    protected abstract List<Object> getSeriesValue();

    /** Clears the chart and draws it again from the subclass's axes and series. */
    protected void drawChart() {
        Chart chart = getControl(getChartCtlName());
        chart.clearData();
        chart.createXAxis(getXTitleName(), AxisType.category).setCategorys(Arrays.asList(getXValue()));
        chart.createYAxis(getYTitleName(), AxisType.value);
        List<Object> lines = getSeriesValue();
        for (int i = 0; i < lines.size(); i++) {
            LineSeries series = chart.createSeries(getYTitleName());
            series.setData(((List<?>) lines.get(i)).toArray(new Number[0]));
            initSeriesStyle(i, chart, series, PALETTE[i % PALETTE.length]);
        }
        chart.refresh();
    }

    /** The default line style: the palette colour, smoothed. */
    protected void initSeriesStyle(int index, Chart chart, Series series, String color) {
        LineSeries line = (LineSeries) series;
        line.setItemColor(color);
        line.setSmooth(true);
    }
}
