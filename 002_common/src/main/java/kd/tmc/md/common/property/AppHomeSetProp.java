/*
 * Holds the string keys for the app home settings page: control keys for the forex quote, index
 * and yield curve choices and the date range, the three setting entity ids, and four chart tab
 * keys.
 */
package kd.tmc.md.common.property;

public class AppHomeSetProp {
    /** 界面控制 */
    public static final String FOREXQUOTE = "forexquote";
    public static final String CURRENCYPAIR = "currencypair";
    public static final String REFERINDEX = "referindex";
    public static final String DATETYPE = "datetype";
    public static final String DATERANGE = "daterange";
    /**
     * The start and end keys repeat the daterange prefix as literal text, so changing DATERANGE
     * does not change them.
     */
    public static final String DATERANGE_STARTDATE = "daterange_startdate";
    public static final String DATERANGE_ENDDATE = "daterange_enddate";
    public static final String TYPE = "type";
    public static final String YIELDCURVE = "yieldcurve";
    public static final String BTN_SET = "btn_set";

    public static final String FOREX_ENTITY_ID = "md_apphome_setting_forex";
    public static final String INDEX_ENTITY_ID = "md_apphome_setting_index";
    public static final String YIELD_ENTITY_ID = "md_apphome_setting_yield";
    
    public static final String TABRUNCHART = "tabrunchart";
    public static final String TABLIMITCHART = "tablimitchart";
    public static final String TABSPOTCHART = "tabspotchart";
    public static final String TABFORWARDCHART = "tabforwardchart";
}
