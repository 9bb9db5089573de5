/*
 * Holds the entity id md_refrate and the field keys for reference rate records: rate, business
 * date, end price, source, description and modify time.
 */
package kd.tmc.md.common.property;

public class RefRateProp {

    public static final String ID = "id";
    public static final String ENTITYNAME = "md_refrate";
    public static final String REFERRATE = "referrate";
    public static final String BIZDATE = "bizdate";
    public static final String ENDPRICE = "endprice";
    public static final String DATASOURCE = "datasource";
    public static final String DESCRIPTION = "description";
    public static final String MODIFYTIME = "modifytime";
}
