/*
 * Checks the zero-rate chart on the tabchart page. Selecting the tab draws a single series whose x
 * labels are dates, daily or monthly depending on the longest term flagged for the curve. It also
 * checks that the chart stays empty, with a notice, when the curve has too few discount factors or
 * a flagged row is invalid. Each test starts from a reset store.
 */
package kd.tmc.md.formplugin.yieldcurve;

import static kd.tmc.md.formplugin.yieldcurve.YieldCurveFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.chart.Chart;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

/** Job 5: the zero-rate chart on the tabchart page. */
class YieldCurveChartTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void theChartTabDrawsOneLineOfZeroRates() {
        FormView v = open(standardCurve());
        v.selectTab("tabap", "tabchart");
        Chart chart = v.getControl("chartap");
        List<String> x = chart.getXAxis().getCategorys();
        // daily from the day after the reference date to one year past the longest flagged term (2y)
        assertEquals(1095, x.size());
        // Counting 2025-01-16 to 2028-01-15 inclusive gives 350 + 365 + 365 + 15 = 1095 days. The
        // end is the 2y swap end of 2027-01-15 plus one year.
        assertEquals("2025-01-16", x.get(0));
        assertEquals("2028-01-15", x.get(x.size() - 1));
        assertEquals(1, chart.getSeries().size());
        Number[] y = chart.getSeries().get(0).getData();
        assertEquals(x.size(), y.length);
        // Label 32 is 32 days after 16 Jan, which is 17 Feb, the first structure date (cash 1m
        // rolled to Monday). Its y value must therefore equal the first structure zero rate
        // rounded half-up to 4 places.
        assertEquals("2025-02-17", x.get(32));
        assertEquals(((BigDecimal) v.getModel().getValue("zerorate_struct", 0)).setScale(4, RoundingMode.HALF_UP), y[32]);
        // a flagged 3y term makes the labels monthly
        v.set("term_fin", 3, "3y");
        v.selectTab("tabap", "tabchart");
        x = chart.getXAxis().getCategorys();
        // Monthly labels run on the 15th from 2025-02-15 to 2029-01-15, which makes 48 points.
        assertEquals(48, x.size());
        assertEquals("2025-02-15", x.get(0));
        assertEquals("2029-01-15", x.get(47));
        assertEquals(1, chart.getSeries().size());
        // an unflagged one does not count
        v.set("isforcurve_fin", 3, false);
        v.selectTab("tabap", "tabchart");
        // Without the swap, the longest flagged term is the 1y bond ending 2026-01-15, so the axis
        // ends one year later.
        assertEquals("2027-01-15", chart.getXAxis().getCategorys().get(chart.getXAxis().getCategorys().size() - 1));
    }

    @Test
    void noChartWithoutTwoDiscountFactorsOrWithAnInvalidRow() {
        // One cash row yields a single discount factor, and the chart needs at least two.
        FormView v = open(curve(new Object[]{"Cash", "3m", "midrate_fin", 2.0}));
        v.selectTab("tabap", "tabchart");
        assertEquals("收益率曲线图像生成至少需要两个折现因子，请添加金融工具。", lastNotice(v));
        Chart chart = v.getControl("chartap");
        assertTrue(chart.getSeries().isEmpty());
        // The swap row has no mid rate, so the row check fails with a 1-based row number and the
        // series stays empty.
        v = open(curve(new Object[]{"Cash", "3m", "midrate_fin", 2.0}, new Object[]{"Swap", "1y"}));
        v.selectTab("tabap", "tabchart");
        assertEquals("金融工具第2行：中间利率不能为0。", lastNotice(v));
        assertTrue(((Chart) v.getControl("chartap")).getSeries().isEmpty());
    }
}
