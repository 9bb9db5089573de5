/*
 * Holds the string keys for goods price data: the batch-new toolbar, list fields, per-row price
 * fields, the entry grid key, and default fields for publish time, time zone, type and number.
 */
package kd.tmc.md.common.property;

public class GoodsDataProp {
    //界面标识
    public static final String TBL_BATCHNEW = "tblbatchnew";
    //界面标识
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String ENABLE = "enable";
    //字段
    public static final String GOODS = "goods";
    public static final String BIZDATE = "bizdate";
    public static final String CURRENCY = "currency";
    public static final String BEGINPRICE = "beginprice";
    public static final String ENDPRICE = "endprice";
    public static final String MAXPRICE = "maxprice";
    public static final String MINPRICE = "minprice";
    public static final String SETTLEPRICE = "settleprice";
    public static final String MORNPRICE = "mornprice";
    public static final String NOONPRICE = "noonprice";
    public static final String MODIFYTIME = "modifytime";
    //组件标识
    public static final String ENTRY_ENTITY = "entryentity";
    //默认字段
    public static final String DEF_PUBLISHTIME = "publishtime";
    public static final String DEF_TIMEZONE = "timezone";
    public static final String DEF_TYPE = "type";
    /**
     * DEF_NUMBER and NUMBER hold the same key, number, so either name reaches the same field.
     */
    public static final String DEF_NUMBER = "number";

}
