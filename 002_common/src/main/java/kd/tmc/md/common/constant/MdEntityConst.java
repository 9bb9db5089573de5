/*
 * Holds the market-data module's entity identifiers as string constants, so callers pass these
 * keys instead of spelling identifiers by hand. Each value is the lower-case key of one entity:
 * volatility smile, currency pairs, forward-rate terms, yield curves, interfaces, forex quotes and
 * their header, and the market and batch entities for commodities and rate derivatives, plus index
 * market data.
 */
package kd.tmc.md.common.constant;

/**
 * The yield curve constant holds the key md_yieldline rather than one spelled like the constant's
 * name, so read the value here instead of deriving it from the constant.
 */
public class MdEntityConst {
    /**
     * MD_VOLSMILE-波动率微笑
     */
    public static final String MD_VOLSMILE = "md_volsmile";
    
    /**
     * 汇率对
     */
    public static final String MD_CURRPAIRS = "md_currpairs";
    
    /**
     * 远期汇率期限表
     */
    public static final String MD_FORE_CALVOL = "md_fore_calvol";

    /**
     * 收益率曲线
     */
    public static final String MD_YIELDCURVE = "md_yieldline";
    
    /**
     * 金融接口
     */
    public static final String MD_INTERFACE = "md_interface";
    
    /**
     * MD_FOREXQUOTE_H-外汇报价头
     */
    public static final String MD_FOREXQUOTE_H = "md_forexquote_h";
    
    /**
     * MD_FOREXQUOTE-外汇报价
     */
    public static final String MD_FOREXQUOTE = "md_forexquote";    
    
    /**
     * 大宗商品行情
     */
    public static final String MD_DATAGOODS = "md_datagoods"; 
    
    /**
     * 大宗商品评估
     */
    public static final String MD_DATAGOODS_BATCH = "md_datagoods_batch"; 
    
    /**
     * 核心指数行情
     */
    public static final String MD_DATAINDEX = "md_dataindex";
    
    /**
     * 利率衍生品行情
     */
    public static final String MD_DATARATEDERIC = "md_dataratederic"; 
    
    /**
     * 利率衍生品评估
     */
    public static final String MD_DATARATEDERIC_BATCH = "md_dataratederic_batch"; 
    
}
