/*
 * Builds a map of discount factors or zero-coupon rates by query date for one yield curve, which
 * is stored back into the caller's YieldCurveInfo. queryYieldCurve finds the curve record in one
 * of two ways: directly by the curve id in the request, or by matching a pricing rule's yield rows
 * on market and curve type. A parse method copies the curve's settings and instrument rows into a
 * YieldCurveDataInfo. getDataMap then updates the bond rows in place, fits the curve through
 * YieldCurveHelper and asks it for values at the requested dates. yieldCurve separately looks up a
 * rule's curve id with plain SQL.
 */
package kd.tmc.md.business.service.yieldcurve;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.bean.tc.YieldCurveInfo;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.enums.ReturnValTypeEnum;
import kd.tmc.fbp.common.enums.TradeToolEnum;
import kd.tmc.fbp.common.enums.YieldTypeEnum;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.YieldCurveHelper;
import kd.tmc.fbp.common.helper.business.TradeBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.common.util.TermUtils;
import kd.tmc.md.common.enums.BootStrapEnum;
import kd.tmc.md.common.errorcode.MdErrorCode;
import kd.tmc.md.common.info.YieldCurveDataInfo;

/**
 * Holds no instance state, so each call depends only on its arguments and the loaded records.
 */
public class YieldCurveDataService {

    /**  日志对象 */
    private static final Log logger = LogFactory.getLog(YieldCurveDataService.class);

    /**
     * 返回包含DF或0%收益率的YieldCurve
     */
    public YieldCurveInfo queryYieldCurve(DynamicObject priceRule, YieldCurveInfo yieldCurveParam) {
        // An explicit curve id takes precedence, and the pricing rule is not read at all on this
        // branch.
        if (EmptyUtil.isNoEmpty(yieldCurveParam.getYieldCurveId())) {
            //设置收益率曲线
            DynamicObject yieldInfo = TmcDataServiceHelper.loadSingle(yieldCurveParam.getYieldCurveId(), "md_yieldline");
            // This path uses today's date as the reference date rather than the request's
            // reference date.
            YieldCurveDataInfo ycInfo = parserYieldCurveDataByYield(yieldCurveParam, yieldInfo);

            //计算DF或0%收益率数据
            Map<Date, BigDecimal> furDFMap = getDataMap(ycInfo);
            //设置收益率曲线
            yieldCurveParam.setDfMap(furDFMap);

        } else {
            // A row matches only when both its market id and its curve type value equal the
            // request's.
            DynamicObjectCollection priceYieldColls = priceRule.getDynamicObjectCollection("yield");
            boolean match = false;
            // The loop does not break after a match, so if several rows match, each one overwrites
            // the DF map and the last match's result is the one kept.
            for(DynamicObject priceYield : priceYieldColls) {
                //收益率曲线匹配：(报价规则条件)市场、参考的收益率曲线类型 一致
                if (priceYield.getDynamicObject("market").getLong("id") == yieldCurveParam.getMarketId() && priceYield.getString("type").equals(yieldCurveParam.getYieldType().getValue())) {
                    match = true;
                    //匹配上收益率曲线
                    if (priceYield.getDynamicObject("yields") == null) {
                        throw new TmcBizException(MdErrorCode.NOT_FILL_YIELDCURVE());
                    }

                    DynamicObject yieldInfo = TmcDataServiceHelper.loadSingle(priceYield.getDynamicObject("yields").getLong("id"), "md_yieldline");
                    //设置收益率曲线
                    YieldCurveDataInfo ycInfo = parseYieldCurveDataInfo(yieldCurveParam, yieldInfo);

                    //计算DF或0%收益率数据
                    Map<Date, BigDecimal> furDFMap = getDataMap(ycInfo);

                    //设置收益率曲线
                    yieldCurveParam.setDfMap(furDFMap);
                }
            }
            // A rule with no row for this market and curve type cannot be priced, so the call
            // fails instead of returning an empty map.
            if (!match) {
                throw new TmcBizException(new MdErrorCode().NOT_MATCH_YIELD());
            }
        }
        // The same request object is returned, with its DF map replaced.
        return yieldCurveParam;
    }

    /**
     * Copies a curve record's settings into a YieldCurveDataInfo for a lookup made by curve id.
     * Unlike parseYieldCurveDataInfo, it does not copy the bondendroll flag, and its reference
     * date is the current date.
     */
    private YieldCurveDataInfo parserYieldCurveDataByYield(YieldCurveInfo yieldCurveParam, DynamicObject yieldInfo) {
        Date refDate = TcDateUtils.getCurrentDate();

        boolean zerorate = yieldInfo.getBoolean("zerorate");
        String bootStrap = yieldInfo.getString("bootstrap");
        String interpolation = yieldInfo.getString("interptype");
        String bondDealType = yieldInfo.getString("bonddealtype");
        YieldCurveDataInfo ycInfo = new YieldCurveDataInfo();

        String intbench = yieldInfo.getString("basis");
        BasisEnum intbenchEnum = BasisEnum.valueOf(intbench);
        ycInfo.setIntbenchEnum(intbenchEnum);

        // A zero-rate curve needs no bootstrap method, so the bootstrap field is parsed into an
        // enum only when zerorate is false.
        if (zerorate) {
            ycInfo.setZerorate(zerorate);
        } else {
            BootStrapEnum  bootStrapEnum = BootStrapEnum.valueOf(bootStrap);
            ycInfo.setBootStrapEnum(bootStrapEnum);
        }

        DynamicObjectCollection workCalendars = yieldInfo.getDynamicObjectCollection("workcalendar");
        ycInfo.setCalendars(workCalendars);

        String frequency = yieldInfo.getString("frequency");
        ycInfo.setFrequency(frequency);

        ycInfo.setRefDate(refDate);
        ycInfo.setYieldFinEntrys(yieldInfo.getDynamicObjectCollection("fintoolentry"));
        ycInfo.setInterpolation(interpolation);
        ycInfo.setBondDealType(bondDealType);
        Date furDate = yieldCurveParam.getFurDate();
        ycInfo.setFurDate(furDate);
        Map<Date, List<Date>> furDateToQueryDateMap = yieldCurveParam.getFurDateToQueryDateMap();
        // Without a future-date-to-query-dates map, the query dates are the keys the caller
        // already placed in the DF map, so the caller must seed those keys.
        if (EmptyUtil.isEmpty(furDateToQueryDateMap)) {
            ycInfo.setFurDateList(new ArrayList<>(yieldCurveParam.getDfMap().keySet()));
        } else {
            ycInfo.setFurDateToQueryDateMap(yieldCurveParam.getFurDateToQueryDateMap());
        }
        ycInfo.setFurType(yieldCurveParam.getValType());
        return ycInfo;
    }

    /**
     * Returns the curve id from the first pricing-rule row that matches the rule, market and curve
     * type, or null when no row matches.
     */
    public Long yieldCurve(Long priceRuleId, Long marketId, YieldTypeEnum yieldType){
        Long id=null;
        String sSQL = "Select FYieldsId From t_tbd_pricerule_yield Where Fid = ? and FMarketId = ? and FType = ?";
        // try-with-resources closes the DataSet even if reading the row throws.
        try (DataSet ds = DB.queryDataSet("workCalendar", DBRouteConst.TC, sSQL, new Object[]{priceRuleId, marketId, yieldType.getValue()})) {
            if(ds.hasNext()){
                Row row = ds.next();
                id = row.getLong("FYieldsId");
            }
        }
        return id;
    }

    /**
     * Same mapping as parserYieldCurveDataByYield, but the reference date comes from the request,
     * and bondendroll is also copied so that getDataMap can roll bond maturities.
     */
    private YieldCurveDataInfo parseYieldCurveDataInfo(YieldCurveInfo param, DynamicObject yieldInfo) {
        Date refDate = param.getReferDate();
        Date furDate = param.getFurDate();
        ReturnValTypeEnum queryType = param.getValType();

        boolean zerorate = yieldInfo.getBoolean("zerorate");
        String bootStrap = yieldInfo.getString("bootstrap");
        String interpolation = yieldInfo.getString("interptype");
        String bondDealType = yieldInfo.getString("bonddealtype");
        DynamicObjectCollection workCalendars = yieldInfo.getDynamicObjectCollection("workcalendar");
        DynamicObjectCollection fintoolEntry = yieldInfo.getDynamicObjectCollection("fintoolentry");
        String frequency = yieldInfo.getString("frequency");
        String intbench = yieldInfo.getString("basis");
        BasisEnum intbenchEnum = BasisEnum.valueOf(intbench);
        YieldCurveDataInfo ycInfo = new YieldCurveDataInfo();
        ycInfo.setRefDate(refDate);
        ycInfo.setIntbenchEnum(intbenchEnum);
        if (zerorate) {
            ycInfo.setZerorate(zerorate);
        } else {
            BootStrapEnum  bootStrapEnum = BootStrapEnum.valueOf(bootStrap);
            ycInfo.setBootStrapEnum(bootStrapEnum);
        }
        ycInfo.setCalendars(workCalendars);
        ycInfo.setFrequency(frequency);
        ycInfo.setInterpolation(interpolation);
        ycInfo.setYieldFinEntrys(fintoolEntry);
        ycInfo.setBondDealType(bondDealType);
        ycInfo.setFurDate(furDate);
        ycInfo.setBondEndRoll(yieldInfo.getBoolean("bondendroll"));

        Map<Date, List<Date>> furDateToQueryDateMap = param.getFurDateToQueryDateMap();
        if (EmptyUtil.isEmpty(furDateToQueryDateMap)) {
            ycInfo.setFurDateList(new ArrayList<>(param.getDfMap().keySet()));
        } else {
            ycInfo.setFurDateToQueryDateMap(param.getFurDateToQueryDateMap());
        }
        ycInfo.setFurType(queryType);
        return ycInfo;
    }

    /**
     * 获取DF或0%收益率
     */
    private static Map<Date, BigDecimal> getDataMap(YieldCurveDataInfo ycInfo) {
        // These rows belong to the loaded curve record, and the loop below changes their fields in
        // place before the curve is fitted.
        DynamicObjectCollection fintoolEntry = ycInfo.getYieldFinEntrys();
        //------先根据“开始滚动”勾选，重置债券品种的“用于拟合收益率曲线”值
        for (DynamicObject fintool : fintoolEntry) {
            //获取品种类型
            String tradetool = fintool.getString("fintool_fin");
            //是否债券
            if (TradeToolEnum.isBond(tradetool)) {
                Date referdate = ycInfo.getRefDate();
                //到期日
                Date enddate = fintool.getDate("enddate_fin");
                // With rolling on, the stored maturity is replaced by reference date plus the
                // row's term, so a term such as "1Y" always stays one year out. The row is also
                // cleared from curve fitting.
                if (ycInfo.isBondEndRoll()) {
                    //重置拟合收益率曲线的值
                    fintool.set("isforcurve_fin", false);
                    //到期日期限
                    String term = fintool.getString("term_fin");
                    //获取到截止日期
                    enddate = TermUtils.getDateByTerm(term, referdate);
                    // 到期期限滚动时，取址到期日，和拟合手工录入的到期日的一致性，不一致时自动纠正
                    fintool.set("enddate_fin",enddate);
                }

                // A bond is dropped once its settlement date, the reference date moved by
                // rateoffset_fin through the work calendars, is on or after its maturity. For
                // example, with an offset of 2, a bond maturing on that settlement date or earlier
                // no longer takes part in the fit.
                int offset = fintool.getInt("rateoffset_fin");
                //获取结算日期
                Date referdateOffset = TradeBusinessHelper.callSettleDelayDate(ycInfo.getCalendars(), referdate, offset);
                //有结算日期、到期日期、并且结算日期大于等于到期日
                if (EmptyUtil.isNoEmpty(enddate) && EmptyUtil.isNoEmpty(referdateOffset) && referdateOffset.compareTo(enddate) >= 0) {
                    //不用于拟合收益率曲线（已到期）
                    fintool.set("isforcurve_fin", false);
                }
            }
        }
        //------查找用于拟合收益率曲线第一个品种
        DynamicObject firstRow = null;
        // The first row still flagged for fitting is passed to the DF lookup. It stays null when
        // no row is flagged.
        for (int i = 0; i < fintoolEntry.size(); i++) {
            if (fintoolEntry.get(i).getBoolean("isforcurve_fin")) {
                firstRow = fintoolEntry.get(i);
                break;
            }
        }
        // Both collections start empty. fillAllDFByFintool fills them with the curve's pillar
        // dates and their discount factors or zero rates, and the later lookups interpolate from
        // them.
        List<Date> dateList = new ArrayList<>(fintoolEntry.size());
        Map<Date, BigDecimal> result = new HashMap<>(fintoolEntry.size());
        //是否0%收益率曲线
        boolean zerorate = ycInfo.isZerorate();
        // An empty string stands in for the bootstrap method on zero-rate curves, which never set
        // a bootstrap enum.
        String bootStrap = "";
        //非0%收益率
        if (!zerorate) {
            bootStrap = ycInfo.getBootStrapEnum().getValue();
        }
        //根据参考曲线和品种，插值算出皆可收益率和DF
        YieldCurveHelper.fillAllDFByFintool(zerorate,bootStrap,
                ycInfo.getRefDate(), ycInfo.getIntbenchEnum(), PayFrequeEnum.valueOf(ycInfo.getFrequency()), ycInfo.getInterpolation(), ycInfo.getBondDealType(), ycInfo.getCalendars(),
                fintoolEntry, dateList, result);

        DynamicObject[] wc;
        // The helper takes the calendars both as a collection and as an array. The array is null
        // when there are no calendars.
        if (EmptyUtil.isEmpty(ycInfo.getCalendars())) {
            wc = null;
        } else {
            wc = new DynamicObject[ycInfo.getCalendars().size()];
            wc = ycInfo.getCalendars().toArray(wc);//工作日历
        }

        Map<Date, List<Date>> furDateToQueryDateMap = ycInfo.getFurDateToQueryDateMap();
        Map<Date, BigDecimal> querydateResult = new HashMap<>();
        // Single lookup: every query date is priced against the one future date from the request.
        if (EmptyUtil.isEmpty(furDateToQueryDateMap)) {
            querydateResult = YieldCurveHelper.getDFOrZeroRate(ycInfo.getFurType(), ycInfo.getInterpolation(), ycInfo.getBondDealType(),
                    ycInfo.getRefDate(), PayFrequeEnum.valueOf(ycInfo.getFrequency()), ycInfo.getIntbenchEnum(), ycInfo.getCalendars(), wc, firstRow,
                    ycInfo.getFurDate(), ycInfo.getFurDateList(), dateList, result);
            for (Map.Entry<Date, BigDecimal> oneResult : querydateResult.entrySet()) {
                // A query date on or before the reference date has its value forced to one.
                if (!oneResult.getKey().after(ycInfo.getRefDate())) {
                    oneResult.setValue(BigDecimal.ONE);
                }
            }
        } else {
            // Grouped lookup: each future date is priced with its own list of query dates, one
            // helper call per group.
            Set<Map.Entry<Date, List<Date>>> entries = furDateToQueryDateMap.entrySet();
            for (Map.Entry<Date, List<Date>> entry : entries) {
                Date furDate = entry.getKey();
                // The list is copied so that adding the future date does not change the caller's
                // map.
                List<Date> furDateList = new ArrayList<>(entry.getValue());
                // The future date is added to its own query dates so that its value is also
                // returned, without duplicating it if it is already listed.
                if (!furDateList.contains(furDate)) {
                    furDateList.add(furDate);
                }

                Map<Date, BigDecimal> res = YieldCurveHelper.getDFOrZeroRate(ycInfo.getFurType(), ycInfo.getInterpolation(), ycInfo.getBondDealType(),
                        ycInfo.getRefDate(), PayFrequeEnum.valueOf(ycInfo.getFrequency()), ycInfo.getIntbenchEnum(), ycInfo.getCalendars(), wc, firstRow,
                        furDate, furDateList, dateList, result);
                for (Map.Entry<Date, BigDecimal> oneResult : res.entrySet()) {
                    if (!oneResult.getKey().after(ycInfo.getRefDate())) {
                        oneResult.setValue(BigDecimal.ONE);
                    }
                }

                // Groups are merged into one map. When two groups share a query date, the group
                // iterated later overwrites the earlier value.
                querydateResult.putAll(res);
            }
        }

        // Keys are query dates. Values are discount factors or zero rates, as chosen by the
        // request's return-value type.
        return querydateResult;
    }
}
