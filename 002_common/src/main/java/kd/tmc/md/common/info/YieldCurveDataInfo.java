/*
 * Bundles yield curve settings into one mutable object: a basis enum, frequency and interpolation
 * strings, a bootstrap method, calendar and entry collections, a reference date, boolean flags
 * named for instrument kinds, and furDate values in single, list and map form. Callers fill it
 * through setters and read it back through getters. No method checks, converts or defaults a
 * value, so whatever a caller stores is exactly what later readers get.
 */
package kd.tmc.md.common.info;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.ReturnValTypeEnum;
import kd.tmc.md.common.enums.BootStrapEnum;

public class YieldCurveDataInfo {
    /**
     * Exposed through getIntbenchEnum and setIntbenchEnum, not through accessors named after this
     * field.
     */
    private BasisEnum basisEnum;
    private String frequency;
    /**
     * Every boolean flag in this class defaults to false, so an option counts as off until its
     * setter runs with true.
     */
    private boolean zerorate;
    private BootStrapEnum bootStrapEnum;
    /**
     * Getters hand back the stored collections themselves, so changes made through a returned
     * collection show up for every holder of this object.
     */
    private DynamicObjectCollection calendars;
    private DynamicObjectCollection yieldFinEntrys;
    private Date refDate;
    private String interpolation;
    private String bondDealType;
    private boolean bondEndRoll;
    /**
     * Five independent flags follow, one per instrument kind named by the field, and the class
     * enforces no combination among them.
     */
    private boolean futures;
    private boolean fras;
    private boolean cash;
    private boolean swapbond;
    private boolean bondfutures;
    /**
     * Held apart from furDateList and furDateToQueryDateMap, and setting one of them does not
     * update the others.
     */
    private Date furDate;

    /**
     * Maps each key date to a list of dates; the stored map is returned as is, with no copy.
     */
    private Map<Date, List<Date>> furDateToQueryDateMap;
    private ReturnValTypeEnum furType;

    public String getInterpolation() {
        return interpolation;
    }

    public void setInterpolation(String interpolation) {
        this.interpolation = interpolation;
    }

    /**
     * Returns the field declared further down as furDateList, which is null until setFurDateList
     * runs.
     */
    public List<Date> getFurDateList() {
        return furDateList;
    }

    public void setFurDateList(List<Date> furDateList) {
        this.furDateList = furDateList;
    }

    private List<Date> furDateList;

    public Date getFurDate() {
        return furDate;
    }

    public void setFurDate(Date furDate) {
        this.furDate = furDate;
    }

    public ReturnValTypeEnum getFurType() {
        return furType;
    }

    public void setFurType(ReturnValTypeEnum furType) {
        this.furType = furType;
    }

    /**
     * Reads the basisEnum field, the one set by setIntbenchEnum.
     */
    public BasisEnum getIntbenchEnum() {
        return basisEnum;
    }

    public void setIntbenchEnum(BasisEnum basisEnum) {
        this.basisEnum = basisEnum;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public DynamicObjectCollection getCalendars() {
        return calendars;
    }

    public void setCalendars(DynamicObjectCollection calendars) {
        this.calendars = calendars;
    }

    public DynamicObjectCollection getYieldFinEntrys() {
        return yieldFinEntrys;
    }

    public void setYieldFinEntrys(DynamicObjectCollection yieldFinEntrys) {
        this.yieldFinEntrys = yieldFinEntrys;
    }

    public Date getRefDate() {
        return refDate;
    }

    public void setRefDate(Date refDate) {
        this.refDate = refDate;
    }

    public boolean isFutures() {
        return futures;
    }

    public void setFutures(boolean futures) {
        this.futures = futures;
    }

    public boolean isFras() {
        return fras;
    }

    public void setFras(boolean fras) {
        this.fras = fras;
    }

    public boolean isCash() {
        return cash;
    }

    public void setCash(boolean cash) {
        this.cash = cash;
    }

    public boolean isSwapbond() {
        return swapbond;
    }

    public void setSwapbond(boolean swapbond) {
        this.swapbond = swapbond;
    }

    public boolean isBondfutures() {
        return bondfutures;
    }

    public void setBondfutures(boolean bondfutures) {
        this.bondfutures = bondfutures;
    }

    public BootStrapEnum getBootStrapEnum() {
        return bootStrapEnum;
    }

    public void setBootStrapEnum(BootStrapEnum bootStrapEnum) {
        this.bootStrapEnum = bootStrapEnum;
    }

    public String getBondDealType() {
        return bondDealType;
    }

    public void setBondDealType(String bondDealType) {
        this.bondDealType = bondDealType;
    }

    public boolean isZerorate() {
        return zerorate;
    }

    public void setZerorate(boolean zerorate) {
        this.zerorate = zerorate;
    }

    public Map<Date, List<Date>> getFurDateToQueryDateMap() {
        return furDateToQueryDateMap;
    }

    public void setFurDateToQueryDateMap(Map<Date, List<Date>> furDateToQueryDateMap) {
        this.furDateToQueryDateMap = furDateToQueryDateMap;
    }

    public boolean isBondEndRoll() {
        return bondEndRoll;
    }

    public void setBondEndRoll(boolean bondEndRoll) {
        this.bondEndRoll = bondEndRoll;
    }
    
}
