/*
 * Provides the data for a zero-rate line chart on the tabchart tab. verifyInput runs the
 * fintoolcalnotip operation, which rebuilds the structure entry without a success tip, and then
 * requires at least two structure rows. getXDateList builds the axis dates. getXValue formats
 * them, and getSeriesValue computes one y series over the same dates with
 * YieldCurveHelper.chart_getY. That series uses the structure rows flagged for the curve and the
 * first flagged tool row. Because getXValue and getSeriesValue build their dates with the same
 * method, labels and values line up by index.
 */
package kd.tmc.md.formplugin.yieldcurve;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.helper.YieldCurveHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.common.util.TermUtils;
import kd.tmc.fbp.formplugin.chart.AbstractTabLineChartEdit;

public class YieldCurveTabChartPlugin extends AbstractTabLineChartEdit {

    @Override
    protected String getChartTabName() {
        return "tabchart";
    }

    @Override
    protected String getChartCtlName() {
        return "chartap";
    }

    @Override
    protected String getXTitleName() {
        return ResManager.loadKDString("日期", "YieldCurveChartPlugin_0", "tmc-md-formplugin", new Object[0]);
    }

    @Override
    protected String getYTitleName() {
        return ResManager.loadKDString("零息利率(%)", "YieldCurveChartPlugin_1", "tmc-md-formplugin", new Object[0]);
    }

    @Override
    protected boolean verifyInput() {
        // If the operation does not succeed, false is returned with no further tip here; a failed
        // tool-row check has already shown its own.
        OperationResult fintoolcal = this.getView().invokeOperation("fintoolcalnotip");
        if(fintoolcal.isSuccess()) {
            DynamicObjectCollection entry_struct = this.getModel().getEntryEntity("structentry");
            // One row or fewer is rejected, because a curve needs at least two discount factors.
            if(EmptyUtil.isEmpty(entry_struct) || entry_struct.size() <= 1) {
                this.getView().showTipNotification(ResManager.loadKDString("收益率曲线图像生成至少需要两个折现因子，请添加金融工具。", "YieldCurveChart_0", "tmc-md-formplugin", new Object[0]));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 返回x轴数据，如日期
     * */
    @Override
    protected String[] getXValue() {
        List<Date> xDateList = getXDateList();
        String[] xValue = new String[xDateList.size()];

        for (int i=0; i< xDateList.size(); i++) {
            // Each label is the matching axis date formatted as yyyy-MM-dd.
            xValue[i] = TcDateUtils.formatString(xDateList.get(i), "yyyy-MM-dd");
        }
        return xValue;
    }

    /**
     * 返回y轴数据，如利率、也可为多组数据折线图
     * */
    @Override
    protected List<Object> getSeriesValue() {
        Date referdate = (Date)this.getModel().getValue("referdate");
        String basis = (String)this.getModel().getValue("basis");
        String freq = (String)this.getModel().getValue("frequency");
        String interptype = (String)this.getModel().getValue("interptype");
        String bondDealType = (String)this.getModel().getValue("bonddealtype");
        String adjustmethod = (String)this.getModel().getValue("adjustmethod");
        DynamicObjectCollection workcalendar = (DynamicObjectCollection)this.getModel().getValue("workcalendar");
        DynamicObject[] wc;
        if(EmptyUtil.isEmpty(workcalendar)) {
            wc = null;
        } else {
            wc = new DynamicObject[workcalendar.size()];
            wc = workcalendar.toArray(wc);
        }

        // Basis, frequency and adjustment method are optional and stay null when empty.
        BasisEnum basisEnum = null;
        if(EmptyUtil.isNoEmpty(basis)) {
            basisEnum = BasisEnum.valueOf(basis);
        }
        PayFrequeEnum payFrequeEnum = null;
        if(EmptyUtil.isNoEmpty(freq)) {
            payFrequeEnum = PayFrequeEnum.valueOf(freq);
        }
        AdjustMethodEnum adjustMethodEnum = null;
        if(EmptyUtil.isNoEmpty(adjustmethod)) {
            adjustMethodEnum = AdjustMethodEnum.valueOf(adjustmethod);
        }

        DynamicObjectCollection entry_struct = this .getModel().getEntryEntity("structentry");
        List<Date> dateList = new ArrayList<>(entry_struct.size());
        Map<Date, BigDecimal> result = new HashMap<>(entry_struct.size());
        // Only structure rows with isforcurve_struct set feed the interpolation. dateList keeps
        // entry order; a repeated date would appear twice in the list but keep only its last
        // factor in the map.
        for (int i = 0; i < entry_struct.size(); i++) {
            if(entry_struct.get(i).getBoolean("isforcurve_struct")) {
                Date date_i = entry_struct.get(i).getDate("date_struct");
                BigDecimal df_i = entry_struct.get(i).getBigDecimal("implieddf_struct");
                dateList.add(date_i);
                result.put(date_i, df_i);
            }
        }
        DynamicObjectCollection entry_fin = this .getModel().getEntryEntity("fintoolentry");
        DynamicObject firstRow = null;
        // firstRow is the first flagged tool row, or null if no row is flagged; it is passed on to
        // the helper as is.
        for (int i = 0; i < entry_fin.size(); i++) {
            if (entry_fin.get(i).getBoolean("isforcurve_fin")) {
                firstRow = entry_fin.get(i);
                break;
            }
        }

        List<Date> xDateList = getXDateList();
        List yList = YieldCurveHelper.chart_getY(xDateList, interptype, bondDealType, referdate, payFrequeEnum, basisEnum, workcalendar, adjustMethodEnum, wc, firstRow, dateList, result);

        // The single y series is wrapped in a list, one element per line drawn.
        List allLine = new ArrayList<>(1);
        allLine.add(yList);

        return allLine;
    }

    /**
     * maxdate starts at referdate and becomes the latest term date among the flagged tool rows.
     * The step is one day, or one month when maxdate falls after the two-year term date from
     * referdate. Points run from one step after referdate up to, but not including, enddate, which
     * is one year after maxdate. For example, a longest flagged term of 3y gives monthly steps,
     * while 6m keeps daily steps.
     */
    public List<Date> getXDateList() {
        Date referdate = (Date)this.getModel().getValue("referdate");
        DynamicObjectCollection fintoolentry = this .getModel().getEntryEntity("fintoolentry");
        Date maxdate = referdate;
        for (int i = 0; i < fintoolentry.size(); i++) {
            String term = fintoolentry.get(i).getString("term_fin");
            if(fintoolentry.get(i).getBoolean("isforcurve_fin")) {
                Date temp = TermUtils.getDateByTerm(term, referdate);
                // Only a strictly later date replaces maxdate, so with no flagged rows the axis
                // spans one year from referdate.
                if(temp.after(maxdate)) {
                    maxdate = temp;
                }
            }
        }

        String betweenTerm = "1d";
        if(maxdate.after(TermUtils.getDateByTerm("2y", referdate))) {
            betweenTerm = "1m";
        }
        Date enddate = TermUtils.getDateByTerm("1y", maxdate);
        // The tool-row count is only an initial capacity; the list grows to the number of steps.
        List<Date> xList = new ArrayList<>(fintoolentry.size());
        Date point = TermUtils.getDateByTerm(betweenTerm, referdate);
        // The loop stops before enddate, and enddate is then added once as the final point.
        // referdate itself is never on the axis.
        while (point.before(enddate)) {
            xList.add(point);
            point = TermUtils.getDateByTerm(betweenTerm, point);
        }
        xList.add(enddate);
        return xList;
    }


}
