/*
 * Checks the financial-tool rows flagged for the curve and, if every check passes, rebuilds the
 * structure entry with one row per computed date after the reference date, holding its implied
 * discount factor and zero rate. generateStructEntry reads the curve settings from the model. It
 * passes them and the whole tool entry to YieldCurveHelper.fillAllDFByFintool, which fills a date
 * list and a date-to-factor map. It then converts each factor with
 * YieldCurveHelper.struct_calZeroRate. A failed check shows a tip and returns true, which callers
 * use to cancel an operation. The model's changed flag is restored at the end, so a rebuild alone
 * does not mark the bill modified.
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
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.enums.TradeToolEnum;
import kd.tmc.fbp.common.helper.YieldCurveHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

public class YieldCurveCommonPlugin extends AbstractTmcBillEdit {

    /**
     * Returns true at the first invalid flagged row, after showing one tip for it, and leaves
     * structentry unchanged; returns false once the entry has been rebuilt.
     */
    protected boolean generateStructEntry() {

        //正常不能改变单据数据状态，放在第一行，手动控制单据状态
        boolean dataChanged = this.getModel().getDataChanged();

        Date referdate = (Date)this.getModel().getValue("referdate");
        boolean zerorate = (boolean)this.getModel().getValue("zerorate");
        String bootstrap = (String)this.getModel().getValue("bootstrap");
        String basis = (String)this.getModel().getValue("basis");
        String freq = (String)this.getModel().getValue("frequency");
        String interptype = (String)this.getModel().getValue("interptype");
        String bonddealtype = (String)this.getModel().getValue("bonddealtype");
        DynamicObjectCollection workcalendar = (DynamicObjectCollection)this.getModel().getValue("workcalendar");
        DynamicObjectCollection fintoolEntry = this .getModel().getEntryEntity("fintoolentry");
        // Only rows with isforcurve_fin set are checked here, but the whole collection, unflagged
        // rows included, is still handed to the helper below.
        for (int i = 0; i < fintoolEntry.size(); i++) {
            Boolean isForCurve = fintoolEntry.get(i).getBoolean("isforcurve_fin");
            if(isForCurve) {
                String fintool = fintoolEntry.get(i).getString("fintool_fin");

                //获取金融工具的中间利率分录的中间利率字段
                boolean isMidRate = fintoolEntry.get(i).getBoolean("ismidrate_fin");
                // A mid-rate row needs only midrate_fin; any other row needs both buy and sell
                // rates. The message reports the 1-based row number, so index 0 appears as row 1.
                if(isMidRate) {
                    if(EmptyUtil.isEmpty(fintoolEntry.get(i).get("midrate_fin"))) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("金融工具第%d行：中间利率不能为0。", "YieldCurveValid_0", "tmc-md-formplugin", new Object[0]), (i + 1)));
                        return true;
                    }
                } else if(EmptyUtil.isAnyoneEmpty(
                        fintoolEntry.get(i).get("buyrate_fin"),fintoolEntry.get(i).get("sellrate_fin")
                )) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("金融工具第%d行：买入利率、卖出利率不能为0。", "YieldCurveValid_4", "tmc-md-formplugin", new Object[0]), (i + 1)));
                    return true;
                }

                // Every flagged row needs a date adjustment method, whatever its tool type.
                if(EmptyUtil.isEmpty(fintoolEntry.get(i).get("adjmethod_fin"))) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("金融工具第%d行：日期调整方式不能为空。", "YieldCurveValid_5", "tmc-md-formplugin", new Object[0]), (i + 1)));
                    return true;
                }
                // valueOf throws IllegalArgumentException if the stored tool string is not a
                // TradeToolEnum constant name; types other than Future and Bond get no extra
                // checks in the switch.
                TradeToolEnum fintoolEnum = TradeToolEnum.valueOf(fintool);
                switch (fintoolEnum) {
                    case Future:
                        if(EmptyUtil.isEmpty(fintoolEntry.get(i).get("futureenddate_fin"))) {
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("金融工具第%d行：期货到期日方式不能为空。", "YieldCurveValid_1", "tmc-md-formplugin", new Object[0]), (i + 1)));
                            return true;
                        }
                        if(EmptyUtil.isEmpty(fintoolEntry.get(i).get("price_fin"))) {
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("金融工具第%d行：价格不能为0。", "YieldCurveValid_2", "tmc-md-formplugin", new Object[0]), (i + 1)));
                            return true;
                        }
                        break;
                    case Bond:
                        if(EmptyUtil.isEmpty(fintoolEntry.get(i).get("price_fin"))) {
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("金融工具第%d行：价格不能为0。", "YieldCurveValid_2", "tmc-md-formplugin", new Object[0]), (i + 1)));
                            return true;
                        }
                        if(EmptyUtil.isAnyoneEmpty(fintoolEntry.get(i).get("issuedate_fin"),fintoolEntry.get(i).get("enddate_fin"))) {
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("金融工具第%d行：债券发行日、债券到期日不能为空。", "YieldCurveValid_3", "tmc-md-formplugin", new Object[0]), (i + 1)));
                            return true;
                        }
                        // The frequency is required only when the coupon rate is positive, so a
                        // bond with a zero coupon may leave freq_fin empty.
                        String finFreq = fintoolEntry.get(i).getString("freq_fin");
                        BigDecimal couponrate = fintoolEntry.get(i).getBigDecimal("couponrate_fin");
                        if(couponrate.compareTo(BigDecimal.ZERO) > 0 && EmptyUtil.isEmpty(finFreq)) {
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("金融工具第%d行：计息频率不能为空。", "YieldCurveValid_6", "tmc-md-formplugin", new Object[0]), (i + 1)));
                            return true;
                        }
                        break;
                }
            }
        }

        // The array form of the calendar is needed only by the zero-rate call; it stays null when
        // no calendar is chosen. The fill call receives the collection itself.
        DynamicObject[] wc;
        if(EmptyUtil.isEmpty(workcalendar)) {
            wc = null;
        } else {
            wc = new DynamicObject[workcalendar.size()];
            wc = workcalendar.toArray(wc);
        }
        // Basis and frequency are optional and stay null when empty; valueOf would throw on a name
        // that is not a constant.
        BasisEnum basisEnum = null;
        if(EmptyUtil.isNoEmpty(basis)) {
            basisEnum = BasisEnum.valueOf(basis);
        }
        PayFrequeEnum payFrequeEnum = null;
        if(EmptyUtil.isNoEmpty(freq)) {
            payFrequeEnum = PayFrequeEnum.valueOf(freq);
        }

        // Both collections are output parameters filled by the helper; the tool-row count is only
        // an initial capacity.
        List<Date> dateList = new ArrayList<>(fintoolEntry.size());
        Map<Date, BigDecimal> result = new HashMap<>(fintoolEntry.size());
        YieldCurveHelper.fillAllDFByFintool(zerorate, bootstrap, referdate, basisEnum, payFrequeEnum, interptype, bonddealtype, workcalendar, fintoolEntry, dateList, result);

        //先删除该分录内容
        this.getModel().deleteEntryData("structentry");

        //构造分录内容
        if(EmptyUtil.isNoEmpty(dateList)) {
            // Rows are allocated only for the dates after referdate, the ones that are written.
            this.getModel().batchCreateNewEntryRow("structentry", (int) dateList.stream().filter(date -> referdate.compareTo(date) < 0).count());
            // rowIndex counts only the rows actually written, so it stays in step with the rows
            // just created. For example, dates [referdate, d1, d2] with d1 and d2 later give two
            // rows, with indexes 0 and 1.
            int rowIndex = 0;
            for(Date date : dateList) {
                //参考日期需要小于date，而不是小于等于
                if (referdate.compareTo(date) >= 0) {
                    continue;
                }
                this.getModel().setValue("date_struct", date, rowIndex);
                this.getModel().setValue("implieddf_struct", result.get(date), rowIndex);
                // The zero rate for each row is derived from that date's discount factor in the
                // result map, using the same basis, frequency and calendar.
                BigDecimal zeroRate = YieldCurveHelper.struct_calZeroRate(referdate, payFrequeEnum, basisEnum, wc, date, result.get(date));
                this.getModel().setValue("zerorate_struct", zeroRate, rowIndex);
                // assiskey_struct gets the 0-based position of the row among the written rows.
                this.getModel().setValue("assiskey_struct", rowIndex, rowIndex);
                rowIndex++;
            }
        }

        //正常不能改变单据数据状态
        this.getModel().setDataChanged(dataChanged);

        return false;
    }

}
