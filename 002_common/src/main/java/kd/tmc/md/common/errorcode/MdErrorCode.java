/*
 * Builds the market-data module's error codes for BOTP conversion rules, pricing rules, yield
 * curves, forex quotes and volatility surfaces. Each method pairs a fixed code string with a
 * message loaded through ResManager at the moment of the call and passes both to
 * ErrorCodeUtils.create. Nothing is cached in this class, so each call builds its result anew. The
 * class extends TmcErrorCode, so its instances also carry whatever codes that base type defines.
 */
package kd.tmc.md.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.common.errorcode.ErrorCodeUtils;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;

public class MdErrorCode extends TmcErrorCode {

	 /**
	  * The first six factories are instance methods and need a MdErrorCode object; the methods
	  * from NOT_MATCH_CURRENCYPAIR on are static.
	  */
	 public ErrorCode BOTP_NOT_EXISTS() {
        return ErrorCodeUtils.create("BOTP_NOT_EXISTS", ResManager.loadKDString("未定义BOTP转换规则!", "MdErrorCode_0", "tmc-md-common", new Object[0]));
	 }
	 
	 public ErrorCode NOT_SELECT_PRICERULE(){
		 return ErrorCodeUtils.create("NOT_SELECT_PRICERULE", ResManager.loadKDString("请选择定价规则!", "MdErrorCode_1", "tmc-md-common", new Object[0]));
	 }
	 
	 public ErrorCode NOT_SET_PRICERULE(){
		 return ErrorCodeUtils.create("NOT_SET_PRICERULE", ResManager.loadKDString("请先设置定价规则!", "MdErrorCode_2", "tmc-md-common", new Object[0]));
	 }
	 
	 public ErrorCode NOT_MATCH_YIELD(){
		 return ErrorCodeUtils.create("NOT_MATCH_YIELD", ResManager.loadKDString("定价规则中未匹配到该市场对应的收益率曲线！", "MdErrorCode_3", "tmc-md-common", new Object[0]));
	 }
	 
	 /**
	  * The message reports that the yield curve's financial-instrument tab has fewer than three
	  * rows.
	  */
	 public ErrorCode YIELD_FINENTRY_LESSTHAN_THREE(){
		 return ErrorCodeUtils.create("YIELD_FINENTRY_LESSTHAN_THREE", ResManager.loadKDString("对应收益率曲线的金融工具页签数据少于3条！", "MdErrorCode_4", "tmc-md-common", new Object[0]));
	 }
	 
	 public ErrorCode NOT_MATCH_SDF(){
		 return ErrorCodeUtils.create("NOT_MATCH_SDF", ResManager.loadKDString("对应日期在收益率曲线的金融工具计算未匹配到指定折现因子！", "MdErrorCode_5", "tmc-md-common", new Object[0]));
	 }
	
	 /**
	  * The message covers two cases: no currency pair found in the pricing rule, or a pair whose
	  * forward-rate method is not interest rate parity.
	  */
	 public static ErrorCode NOT_MATCH_CURRENCYPAIR(){
		 return ErrorCodeUtils.create("NOT_MATCH_CURRENCYPAIR", ResManager.loadKDString("指定的定价规则中找不到对应的货币对，或货币对计算远期汇率的方法不是利率平价。", "MdErrorCode_6", "tmc-md-common", new Object[0]));
	 }
	 
	 public static ErrorCode NOT_MATCH_FOREXQUOTE_SPOT(){
		 return ErrorCodeUtils.create("NOT_MATCH_FOREXQUOTE_SPOT", ResManager.loadKDString("指定的定价规则中找不到对应的即期汇率。", "MdErrorCode_7", "tmc-md-common", new Object[0]));
	 }
	 
	 public static ErrorCode NOT_SELECT_MARKET(){
		 return ErrorCodeUtils.create("NOT_SELECT_MARKET", ResManager.loadKDString("指定的定价规则中找不到对应的外汇报价。", "MdErrorCode_9", "tmc-md-common", new Object[0]));
	 }
	 
	 public static ErrorCode NOT_FILL_YIELDCURVE(){
		 return ErrorCodeUtils.create("NOT_FILL_YIELDCURVE", ResManager.loadKDString("指定的定价规则中收益率曲线未设置。", "MdErrorCode_10", "tmc-md-common", new Object[0]));
	 }
	 
	 public static ErrorCode NOT_SET_BASE_DATA(){
		 return ErrorCodeUtils.create("NOT_SET_BASE_DATA", ResManager.loadKDString("请配置正确的定价规则及金融工具页签。", "MdErrorCode_11", "tmc-md-common", new Object[0]));
	 }
	 
	 public static ErrorCode NOT_RATE_VOL(){
		 return ErrorCodeUtils.create("NOT_RATE_VOL", ResManager.loadKDString("指定的定价规则中利率上下波动率曲面未设置。", "MdErrorCode_12", "tmc-md-common", new Object[0]));
	 }
	 
	 /**
	  * forexNumber is passed as the single format argument and fills the %s placeholder naming the
	  * quote method that is missing for the currency pair.
	  */
	 public static ErrorCode NOT_MATCH_FOREXPRICE(String forexNumber){
		 return ErrorCodeUtils.create("NOT_MATCH_FOREXPRICE", ResManager.loadKDString("货币对在外汇报价中未设置报价方式[%s]，请先设置。", "MdErrorCode_13", "tmc-md-common",new Object[]{forexNumber}));
	 }
	 
	 /**
	  * Despite the code name about delta, the message tells the user that the strike price is too
	  * far from the forward price and must be re-entered.
	  */
	 public static ErrorCode DELTA_IS_ZERO_OR_ONE(){
		 return ErrorCodeUtils.create("DELTA_IS_ZERO_OR_ONE", ResManager.loadKDString("执行价格与远期价格相差较大，不符合规范请重输。", "MdErrorCode_15", "tmc-md-common", new Object[0]));
	 }
}
