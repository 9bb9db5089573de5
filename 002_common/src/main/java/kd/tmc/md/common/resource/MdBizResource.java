/*
 * Supplies localized user-facing messages for market-data validation, import and update
 * operations. Each static method loads text by resource key from the "tmc-md-common" project via
 * ResManager.loadKDString, with Chinese text as the default. Methods that take arguments fill the
 * loaded pattern with String.format after lookup, so translations must keep the placeholders. No
 * state is held, so the methods can be called in any order.
 */
package kd.tmc.md.common.resource;

import kd.bos.dataentity.resource.ResManager;

public class MdBizResource {

	public static String noSetCurrpairs() {
		return ResManager.loadKDString("币别对必录。", "MdBizResource_7", "tmc-md-common");
	}

	public static String noSetMaturityterm() {
		return ResManager.loadKDString("到期期限必录。", "MdBizResource_8", "tmc-md-common");
	}

	public static String checkAtmlayerAndStrikenum() {
		return ResManager.loadKDString("ATM层不能大于执行价格数量。", "MdBizResource_9", "tmc-md-common");
	}

	/**
	 * The prop value, such as a field caption, replaces the single %s; a translation without the
	 * placeholder silently drops it, because String.format ignores extra arguments.
	 */
	public static String checkSmileComboItems(String prop) {
		return String.format(ResManager.loadKDString("%s下拉列表不能为空。", "MdBizResource_10", "tmc-md-common"), prop);
	}

	public static String checkAtmlayerMustEnter() {
		return ResManager.loadKDString("当执行价格数量>1，且固定看涨执行价格、固定看跌执行价格、固定看涨波动率、固定看跌波动率有一个不等于“不固定”时，ATM层必录。", "MdBizResource_11", "tmc-md-common");
	}

	public static String checkIntRateVolFinTool(String prop) {
		// The prop value is an entry row number passed as text, so "3" yields a message naming row
		// 3.
		return String.format(ResManager.loadKDString("分录：第%s行金融工具不可为空。", "MdBizResource_12", "tmc-md-common"), prop);
	}

	public static String calVolWarn() {
		return ResManager.loadKDString("期权费或波动率范围不合理，请修改！", "MdBizResource_14", "tmc-md-common");
	}

	public static String calStrikeWarn() {
		return ResManager.loadKDString("执行价格或Delta范围不合理，请修改！", "MdBizResource_15", "tmc-md-common");
	}

	public static String forexQuoteImportCheckCurrency() {
		return ResManager.loadKDString("标价币别必须是卖出币别或买入币别。", "MdBizResource_16", "tmc-md-common");
	}

	public static String forexQuoteImportCheckIssueTime() {
		return ResManager.loadKDString("历史外汇报价不可引入同时区、同时间的数据。", "MdBizResource_17", "tmc-md-common");
	}

	public static String forexQuoteImportNoSetCurrencys() {
		return ResManager.loadKDString("请先设置货币对。", "MdBizResource_18", "tmc-md-common");
	}

	public static String forexQuoteImportNoExistCurrencys(String prop) {
		return String.format(ResManager.loadKDString("%s：引入的货币对不存在。", "MdBizResource_19", "tmc-md-common"), prop);
	}

	public static String forexQuoteImportNoSetCurrencystr() {
		return ResManager.loadKDString("货币对不可设置空值。", "MdBizResource_20", "tmc-md-common");
	}

	public static String updateSuccess() {
		return ResManager.loadKDString("更新成功。", "MdBizResource_21", "tmc-md-common");
	}

	/**
	 * Positional %1$s and %2$s let a translation reorder the counts; success "5" and fail "2" put
	 * 5 in the success slot and 2 in the failure slot.
	 */
	public static String forexVolUpdateoption(String success, String fail) {
		return String.format(ResManager.loadKDString("成功%1$s条,失败%2$s条。", "MdBizResource_22", "tmc-md-common"), success, fail);
	}

	public static String apphomeCheckCurrencys(String prop) {
		return String.format(ResManager.loadKDString("%s：货币对在外汇报价中未设置报价方式，请先设置。", "MdBizResource_23", "tmc-md-common"), prop);
	}

}
