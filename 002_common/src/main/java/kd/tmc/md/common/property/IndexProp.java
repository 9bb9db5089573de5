/*
 * Holds the entity id md_dataindex and the field keys for index price records, including prices,
 * source, quote type and default fields.
 */
package kd.tmc.md.common.property;

public class IndexProp {

    public static final String ID = "id";
    public static final String ENTITYNAME = "md_dataindex";

    public static final String REFERINDEX = "referindex";
    public static final String BIZDATE = "bizdate";
    /**
     * Price keys here use underscores, as in begin_price, unlike the unseparated price keys in the
     * goods and rate classes.
     */
    public static final String BEGINPRICE = "begin_price";
    public static final String ENDPRICE = "end_price";
    public static final String MAXPRICE = "max_price";
    public static final String MINPRICE = "min_price";
    public static final String AVGPRICE = "avg_price";
    /**
     * TIMEPRICE maps to spec_point, not to a timeprice key.
     */
    public static final String TIMEPRICE = "spec_point";

    public static final String DATASOURCE = "datasource";
    public static final String QUOTETYPE = "quotetype";
    public static final String DESCRIPTION = "description";
    public static final String MODIFYTIME = "modifytime";

    public static final String DEF_TYPE = "type";
    public static final String DEF_CURRENCY = "currency";
    public static final String DEF_NUMBER = "number";
}
