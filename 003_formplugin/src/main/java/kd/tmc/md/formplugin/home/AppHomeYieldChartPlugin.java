/*
 * Draws a line chart of zero rates for the yield curve chosen in the yieldcurve field, drawing it
 * after data binding and again whenever that field changes. The overridden hooks supply the axis
 * titles, x labels, series values and line style to the inherited chart drawing. To get the x
 * dates and the series, the curve record is loaded by id and its term-structure rows are rebuilt
 * in memory from its instrument rows. The x dates run from today to past the longest flagged
 * instrument term, and YieldCurveHelper.chart_getY interpolates one y value list over those dates.
 */
package kd.tmc.md.formplugin.home;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.Series;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.YieldCurveHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.common.util.TermUtils;
import kd.tmc.fbp.formplugin.chart.AbstractLineChartEdit;

public class AppHomeYieldChartPlugin extends AbstractLineChartEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        super.drawChart();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String key = args.getProperty().getName();

        // Only a change of the yieldcurve field redraws; changes to other fields go to the base
        // handler and cause no redraw.
        switch(key) {
            case "yieldcurve":
                super.drawChart();
        }

    }

    @Override
    protected String getXTitleName(){
        return ResManager.loadKDString("日期","AppHomeYieldChartPlugin_0","tmc-md-formplugin", new Object[0]);
    }

    @Override
    protected String getYTitleName(){
        return ResManager.loadKDString("零息利率(%)","AppHomeYieldChartPlugin_1","tmc-md-formplugin", new Object[0]);
    }

    @Override
    protected String[] getXValue(){
        List<Date> xDateList = this.getXDateList();
        String[] xValue = new String[xDateList.size()];
        for (int i = 0; i < xDateList.size(); ++i) {
            xValue[i] = TcDateUtils.formatString(xDateList.get(i),"yyyy-MM-dd");
        }
        return xValue;
    }

    @Override
    protected String getChartCtlName(){
        return "pointlinechartap";
    }

    @Override
    protected List<Object> getSeriesValue() {
        List<Object> allLine = new ArrayList<>(1);
        // Loads the full curve record and rebuilds its term-structure rows in memory before those
        // rows are read below.
        DynamicObject yieldcurve = this.initYieldCurve();
        if(EmptyUtil.isNoEmpty(yieldcurve)){
            Date referdate = TcDateUtils.getCurrentDate();

            String basis = yieldcurve.getString("basis");
            String freq = yieldcurve.getString("frequency");
            String interptype = yieldcurve.getString("interptype");
                String bondDealType = yieldcurve.getString("bonddealtype");
            String adjustmethod = yieldcurve.getString("adjustmethod");
            DynamicObjectCollection workcalendar = yieldcurve.getDynamicObjectCollection("workcalendar");
            DynamicObject[] wc;
            // An empty calendar becomes a null array, and otherwise the rows are copied into an
            // array; the helper receives both the collection and the array.
            if (EmptyUtil.isEmpty(workcalendar)) {
                wc = null;
            } else {
                wc = new DynamicObject[workcalendar.size()];
                wc = workcalendar.toArray(wc);
            }
            BasisEnum basisEnum = null;
            // An empty code leaves the enum null, and a non-empty code that is not an exact
            // constant name makes valueOf throw IllegalArgumentException.
            if (EmptyUtil.isNoEmpty(basis)) {
                basisEnum = BasisEnum.valueOf(basis);
            }
            PayFrequeEnum payFrequeEnum = null;
            if (EmptyUtil.isNoEmpty(freq)) {
                payFrequeEnum = PayFrequeEnum.valueOf(freq);
            }
            AdjustMethodEnum adjustMethodEnum = null;
            if (EmptyUtil.isNoEmpty(adjustmethod)) {
                adjustMethodEnum = AdjustMethodEnum.valueOf(adjustmethod);
            }
    
            DynamicObjectCollection entry_struct = yieldcurve.getDynamicObjectCollection("structentry");
            // Only rows flagged isforcurve_struct are kept, as a list of dates in row order plus a
            // date-to-discount-factor map; a repeated date adds a list entry for each row, but the
            // map keeps the last row's factor.
            List<Date> dateList = new ArrayList<>(entry_struct.size());
            Map<Date, BigDecimal> result = new HashMap<>(entry_struct.size());
            for (int i = 0; i < entry_struct.size(); i++) {
                if (entry_struct.get(i).getBoolean("isforcurve_struct")) {
                    Date date_i = entry_struct.get(i).getDate("date_struct");
                    BigDecimal df_i = entry_struct.get(i).getBigDecimal("implieddf_struct");
                    dateList.add(date_i);
                    result.put(date_i, df_i);
                }
            }
            DynamicObjectCollection entry_fin = yieldcurve.getDynamicObjectCollection("fintoolentry");


            // Holds the first instrument row flagged isforcurve_fin, or stays null when no row is
            // flagged; it is passed to the interpolation.
            DynamicObject firstRow = null;
            for (int i = 0; i < entry_fin.size(); i++) {
                if (entry_fin.get(i).getBoolean("isforcurve_fin")) {
                    firstRow = entry_fin.get(i);
                    break;
                }
            }
            // getXDateList calls initYieldCurve itself, so the curve is loaded and its structure
            // rebuilt a second time here.
            List<Date> xDateList = getXDateList();

            // 插值计算
            List yList = YieldCurveHelper.chart_getY(xDateList, interptype, bondDealType, referdate, payFrequeEnum, basisEnum, workcalendar, adjustMethodEnum, wc, firstRow, dateList, result);

            // The whole y list is added as a single element, which gives a single series line.
            allLine.add(yList);

            // 计算参考日期到最大到期日的零息利率，画出曲线
            return allLine;
        }
        return allLine;
    }

    /**
     * Computes discount factors and zero rates from the instrument rows and puts them in place of
     * the term-structure rows on the given object. Nothing is saved here.
     */
    private DynamicObjectCollection getStructEntry(DynamicObject yieldcurve){
        //先把参考日期取出来
        Date referdate = TcDateUtils.getCurrentDate();

        //再把曲线的关键参数取出来
        boolean zerorate = yieldcurve.getBoolean("zerorate");
        String bootstrap = yieldcurve.getString("bootstrap");
        String basis = yieldcurve.getString("basis");
        String freq = yieldcurve.getString("frequency");
        String interptype = yieldcurve.getString("interptype");
        String bonddealtype = yieldcurve.getString("bonddealtype");
        DynamicObjectCollection workcalendar = yieldcurve.getDynamicObjectCollection("workcalendar");
        DynamicObjectCollection fintoolEntry = yieldcurve.getDynamicObjectCollection("fintoolentry");
        DynamicObject[] wc;
        if (EmptyUtil.isEmpty(workcalendar)) {
            wc = null;
        } else {
            wc = new DynamicObject[workcalendar.size()];
            wc = workcalendar.toArray(wc);
        }
        BasisEnum basisEnum = null;
        if (EmptyUtil.isNoEmpty(basis)) {
            basisEnum = BasisEnum.valueOf(basis);
        }
        PayFrequeEnum payFrequeEnum = null;
        if (EmptyUtil.isNoEmpty(freq)) {
            payFrequeEnum = PayFrequeEnum.valueOf(freq);
        }
        // These start empty and act as outputs: fillAllDFByFintool adds the curve dates and their
        // discount factors to them.
        List<Date> dateList = new ArrayList<>(fintoolEntry.size());
        Map<Date, BigDecimal> result = new HashMap<>(fintoolEntry.size());

        //根据金融工具分录计算折现因子
        YieldCurveHelper.fillAllDFByFintool(zerorate, bootstrap, referdate, basisEnum, payFrequeEnum, interptype, bonddealtype, workcalendar,
                fintoolEntry, dateList, result);

        //算完折现因子后，写入期限结构分录
        DynamicObjectCollection entry_struct = yieldcurve.getDynamicObjectCollection("structentry");
        // Existing term-structure rows are dropped first, so the entry ends up with one row per
        // dateList entry, in dateList order.
        entry_struct.clear();
        for (Date date : dateList) {
            DynamicObject entry = entry_struct.addNew();
            entry.set("date_struct", date);
            entry.set("implieddf_struct", result.get(date));
            // The zero rate is derived from that date's discount factor, using the same reference
            // date, frequency, basis and calendar array.
            BigDecimal zeroRate = YieldCurveHelper.struct_calZeroRate(referdate, payFrequeEnum, basisEnum, wc, date, result.get(date));//算零息利率
            entry.set("zerorate_struct", zeroRate);
        }
        // The returned collection is the object's own entry, so the changes are already visible on
        // yieldcurve; initYieldCurve ignores the return value.
        return entry_struct;
    }

    /**
     * 初始化收益率曲线
     */
    private DynamicObject initYieldCurve() {
        // The field holds the referenced curve, which is reloaded by id from md_yieldline so that
        // its entries are available.
        DynamicObject yieldcurve = (DynamicObject) this.getModel().getValue("yieldcurve");
        if (EmptyUtil.isNoEmpty(yieldcurve)) {
            yieldcurve = TmcDataServiceHelper.loadSingle(yieldcurve.getLong("id"), "md_yieldline");
            // Rebuilds structentry in memory from the instrument rows before any caller reads it.
            getStructEntry(yieldcurve);
        }

        return yieldcurve;
    }

    /**
     * Returns an empty list when no curve is selected; otherwise the dates run from one step after
     * today up to one year past the latest flagged instrument term.
     */
    public List<Date> getXDateList(){
        DynamicObject yieldcurve = this.initYieldCurve();
        if(EmptyUtil.isNoEmpty(yieldcurve)){
            Date referdate = TcDateUtils.getCurrentDate();
            DynamicObjectCollection fintoolentry = yieldcurve.getDynamicObjectCollection("fintoolentry");
            // maxdate starts at today, so when no instrument row is flagged the end date is simply
            // the 1y term after today.
            Date maxdate = referdate;
            for(int i=0;i<fintoolentry.size();i++){
                String term = fintoolentry.get(i).getString("term_fin");
                if(fintoolentry.get(i).getBoolean("isforcurve_fin")){
                    Date temp = TermUtils.getDateByTerm(term,referdate);
                    if(temp.after(maxdate)){
                        maxdate = temp;
                    }
                }
            }
            String betweenTerm = "1d";
            // The step is the 1d term unless the latest date lies after the 2y term from today, in
            // which case it is 1m; for example, a longest flagged term of 5y gives monthly points
            // and a 1y term gives daily ones.
            if(maxdate.after(TermUtils.getDateByTerm("2y",referdate))){
                betweenTerm = "1m";
            }

            Date enddate = TermUtils.getDateByTerm("1y", maxdate);
            List<Date> xList = new ArrayList<>(fintoolentry.size());
            // Today itself is not a point: the first point is one step after it, and each later
            // point steps from the previous one.
            Date point = TermUtils.getDateByTerm(betweenTerm, referdate);
            while(point.before(enddate)){
                xList.add(point);
                point = TermUtils.getDateByTerm(betweenTerm, point);
            }
            // The end date is appended even when it is off the step grid or the loop added
            // nothing, so a selected curve always yields at least one x date.
            xList.add(enddate);
            return xList;
        }
        else return new ArrayList<>();
    }

    @Override
    protected void initSeriesStyle(int index, Chart chart, Series series, String color){
        super.initSeriesStyle(index, chart, series, color);
        // These margins and the single fixed line colour are applied after, and so override,
        // whatever the base style sets.
        chart.setMargin(Position.left,"20px");
        chart.setMargin(Position.right,"40px");
        chart.setMargin(Position.top,"30px");
        LineSeries line = (LineSeries) series;
        line.setItemColor("#9F69E2");
    }
}
