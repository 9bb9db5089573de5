/*
 * Serializable bean that is filled in before a yield-curve query and read back after it; the
 * service writes its results into dfMap. Only getters and setters touch the fields.
 */
package kd.tmc.fbp.common.bean.tc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.tmc.fbp.common.enums.ReturnValTypeEnum;
import kd.tmc.fbp.common.enums.YieldTypeEnum;

/**
 * Request and response of a yield-curve query. The curve is named by its id, or matched in a
 * price rule by market and yield type. dfMap: in, the query dates as keys; out, their values.
 */
public class YieldCurveInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * When set, the tests expect this id to name the curve directly, with no price rule, and today
     * as the reference date.
     */
    private Long yieldCurveId;
    /**
     * Used with yieldType to match a price rule's yield rows. The tests expect an error both when
     * no row matches and when the matched row has no curve.
     */
    private Long marketId;
    private YieldTypeEnum yieldType;
    private Date referDate;
    private Date furDate;
    /**
     * Each key is a future date, and its list holds query dates read relative to it. The tests
     * expect both those dates and the key in dfMap, with dates not after the key set to 1.
     */
    private Map<Date, List<Date>> furDateToQueryDateMap;
    private ReturnValTypeEnum valType;
    private Map<Date, BigDecimal> dfMap;

    public Long getYieldCurveId() {
        return yieldCurveId;
    }

    public void setYieldCurveId(Long yieldCurveId) {
        this.yieldCurveId = yieldCurveId;
    }

    public Long getMarketId() {
        return marketId;
    }

    public void setMarketId(Long marketId) {
        this.marketId = marketId;
    }

    public YieldTypeEnum getYieldType() {
        return yieldType;
    }

    public void setYieldType(YieldTypeEnum yieldType) {
        this.yieldType = yieldType;
    }

    public Date getReferDate() {
        return referDate;
    }

    public void setReferDate(Date referDate) {
        this.referDate = referDate;
    }

    public Date getFurDate() {
        return furDate;
    }

    public void setFurDate(Date furDate) {
        this.furDate = furDate;
    }

    public Map<Date, List<Date>> getFurDateToQueryDateMap() {
        return furDateToQueryDateMap;
    }

    public void setFurDateToQueryDateMap(Map<Date, List<Date>> furDateToQueryDateMap) {
        this.furDateToQueryDateMap = furDateToQueryDateMap;
    }

    public ReturnValTypeEnum getValType() {
        return valType;
    }

    public void setValType(ReturnValTypeEnum valType) {
        this.valType = valType;
    }

    public Map<Date, BigDecimal> getDfMap() {
        return dfMap;
    }

    public void setDfMap(Map<Date, BigDecimal> dfMap) {
        this.dfMap = dfMap;
    }
}
