/*
 * Lists the string keys a forex quote form uses: header fields for issue, currencies, spot and
 * forward methods, yield curves, date rules and accuracy, edit-state flags, and three entry groups
 * for input, output and effective quotes with their column keys.
 */
package kd.tmc.md.common.property;

public class ForexQuoteProp {

    public static final String BILLNO = "billno";
    public static final String ISSUEZONE = "issuezone";
    public static final String DESC = "desc";
    public static final String SEQ = "seq";
    public static final String SOURCEBILLID = "sourcebillid";
    public static final String ISSUETIME = "issuetime";
    public static final String DEFINE = "define";
    public static final String QUOTETYPE = "quotetype";
    /**
     * BUYCURRENCY maps to the key currency, not buycurrency, while the sell side uses
     * sellcurrency.
     */
    public static final String BUYCURRENCY = "currency";
    public static final String SELLCURRENCY = "sellcurrency";
    public static final String SPOTMETHOD = "spotmethod";
    public static final String SPOTDELAY = "spotdelay";
    public static final String FOWARDMETHOD = "fowardmethod";
    public static final String FOWARDQUOTATION = "fowardquotation";
    public static final String MIDCURRENCY = "midcurrency";
    /**
     * The key is rcuryieldcurve, which differs in spelling from this constant's own name.
     */
    public static final String RCURYIDLDCURVE = "rcuryieldcurve";
    public static final String LCURYIELDCURVE = "lcuryieldcurve";
    public static final String DATERULE = "daterule";
    public static final String DATEAXIS = "dateaxis";
    public static final String DATEADJUSTMETHOD = "dateadjustmethod";
    public static final String WORKCALENDAR = "workcalendar";
    public static final String RATEACCURACY = "rateaccuracy";

    /**
     * Constants named in camel case whose values are the lowercase strings ismodify and
     * isinputmodify.
     */
    public static final String isModify = "ismodify";
    public static final String isInputModify = "isinputmodify";

    /**
     * The view group's date axis key sits apart from its group but uses the same view_ prefix.
     */
    public static final String VIEWDATEAXIS = "view_dateaxis";

    // 界面字段-输入报价
    public static final String QUOTEINPUT = "quoteinput";
    /**
     * Unlike the output and view groups, the input group's term and date keys carry no prefix, and
     * only this group has point keys.
     */
    public static final String INPUTQUOTETYPE = "input_quotetype";
    public static final String TERM = "term";
    public static final String DATE = "date";
    public static final String BUYPRICE = "buyprice";
    public static final String BUYPOINTS = "buypoints";
    public static final String SELLPRICE = "sellprice";
    public static final String SELLPOINTS = "sellpoints";
    public static final String MIDPRICE = "midprice";
    public static final String MIDPOINTS = "midpoints";

    // 界面字段-输出报价
    public static final String QUOTEOUTPUT = "quoteoutput";
    /**
     * Output keys all carry the output_ prefix, so they never clash with the unprefixed input term
     * and date keys.
     */
    public static final String OUTPUTQUOTETYPE = "output_quotetype";
    public static final String OUTPUTTERM = "output_term";
    public static final String OUTPUTBUYPRICE = "output_buyprice";
    public static final String OUTPUTSELLPRICE = "output_sellprice";
    public static final String OUTPUTMIDPRICE = "output_midprice";
    public static final String OUTPUTDATE = "output_date";

    // 界面字段-最终生效报价
    public static final String QUOTEVIEW = "quoteview";
    public static final String VIEWQUOTETYPE = "view_quotetype";
    public static final String VIEWTERM = "view_term";
    public static final String VIEWDATE = "view_date";
    public static final String VIEWBUYPRICE = "view_buyprice";
    public static final String VIEWSELLPRICE = "view_sellprice";
    public static final String VIEWMIDPRICE = "view_midprice";

    public static final String ISSAVEHISTORYTIP = "issavehistorytip";
}
