/*
 * Adds to the keys inherited from MarketDataProp the string keys for a form with yield curve,
 * currency, market and calendar header fields, an option combination entry, a structured option
 * entry, and calculation fields. Every member is a string constant with no behavior.
 */
package kd.tmc.md.common.property;

import kd.tmc.fbp.common.property.MarketDataProp;

public class IntRateProp extends MarketDataProp {

    public static final String YIELDCURVE = "yieldcurve";
    public static final String BTN_CALVOL = "btn_calvol";
    public static final String CURRENCY = "currency";
    public static final String TYPE = "type";
    public static final String ISFIXEDPRICE = "isfixedprice";
    public static final String ISFIXEDVOL = "isfixedvol";
    public static final String ISATMPRICE = "isatmprice";
    /**
     * ATMPRICECOl and FINTOOL_PARVOl end in a lowercase l, so code must use these exact
     * identifiers.
     */
    public static final String ATMPRICECOl = "atmpricecol";
    public static final String BASIS = "basis";
    public static final String POINT = "point";
    public static final String STRIKEDIF = "strikedif";
    public static final String PARVOLDIF = "parvoldif";
    public static final String MARKET = "market";
    public static final String REFINDEX = "refindex";
    public static final String WORKCALENDAR = "workcalendar";
    public static final String NAMEPRICE = "nameprice";
    //期权组合字段
    public static final String FINTOOL_TERMSTART = "termstart";
    public static final String FINTOOL_TERMEND = "termend";
    public static final String FINTOOL_ENTRY = "fintools";
    public static final String FINTOOL_FINTOOL = "fintool";
    public static final String FINTOOL_STRIKE = "strike";
    public static final String FINTOOL_PARSTRIKE = "parstrike";
    public static final String FINTOOL_PREMIUM = "premium";
    public static final String FINTOOL_ZERORATE = "zerorate";
    /**
     * FINTOOL_POINT and FINTOOL_ADDPOINT both hold addpoint, so both address the same entry
     * column.
     */
    public static final String FINTOOL_POINT = "addpoint";
    public static final String FINTOOL_ADDPOINT="addpoint";
    public static final String FINTOOL_PARVOl = "parvol";
    public static final String FINTOOL_TERM = "term";
    public static final String FINTOOL_FINSTRIKEDIF = "finstrikedif";
    public static final String FINTOOL_FINPARVOLDIF = "finparvoldif";
    //结构化期权字段
    public static final String STRUCT_ENTRY = "struct";
    public static final String STRUCT_INSERTMETHOD = "insertmethod";
    public static final String STRUCT_TIMEINTERVAL = "timeinterval";
    public static final String STRUCT_DAYS = "days";
    public static final String STRUCT_ISINSERT = "isinsert";
    public static final String STRUCT_POINT = "structpoint";
    public static final String STRUCT_ENDDATE = "enddate";
    public static final String STRUCT_STRIKE = "structstrike";

    /**
     * Four calculation field keys follow, each value prefixed with cal.
     */
    public static final String CALOPTDATE = "caloptdate";
    public static final String CALOPTSTRIKE = "caloptstrike";
    public static final String CALFORWARDRATE = "calforwardrate";
    public static final String CALVOL = "calvol";

    public static final String ID = "id";
    public static final String BILLNO = "billno";
}
