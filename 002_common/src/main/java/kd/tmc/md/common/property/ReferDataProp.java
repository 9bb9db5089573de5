/*
 * Gathers id, entry grid and record field keys, among them issue zone, issue time and a time
 * difference, as plain string constants with no behavior.
 */
package kd.tmc.md.common.property;

/**
 * 基准利率区间外接口导入使用字段
 */
public class ReferDataProp {

    public static final String ID = "id";
    public static final String MASTERID = "masterid";
    //界面标识
    public static final String NUMBER = "number";
    //组件标识
    public static final String ENTRYNAME = "entryentity";

    /**
     * Each of these record keys is a lowercase word equal to its constant name.
     */
    public static final String ENABLE = "enable";
    public static final String ISSUEZONE = "issuezone";
    public static final String TIMEDIF = "timedif";
    public static final String ISSUETIME = "issuetime";
    public static final String BIZDATE = "bizdate";
    public static final String DATASOURCE = "datasource";
    public static final String MODIFYTIME = "modifytime";
    public static final String TEMP = "temp";

}
