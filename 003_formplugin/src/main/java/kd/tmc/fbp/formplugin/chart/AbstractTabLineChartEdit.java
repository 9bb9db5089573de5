package kd.tmc.fbp.formplugin.chart;

import java.util.EventObject;

import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

/**
 * A line chart on a tab page: drawn when that page of the "tabap" container is selected and the
 * subclass's input check passes.
 */
public abstract class AbstractTabLineChartEdit extends AbstractLineChartEdit implements TabSelectListener {

    private static final String TAB_CTL = "tabap";

    /** The key of the tab page holding the chart. */
    protected abstract String getChartTabName();

    /** Checks (and may prepare) the data before drawing; it shows its own tips. */
    protected boolean verifyInput() {
        return true;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = getControl(TAB_CTL);
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent e) {
        if (getChartTabName().equals(e.getTabKey()) && verifyInput()) {
            drawChart();
        }
    }
}
