/*
 * Holds the string keys for the spot and same-day rate kinds of a forex quote.
 */
package kd.tmc.md.common.constant;

public class ForexQuoteConst {

	// 即期汇率
	public static final String SPOT = "Spot";
	// 当日汇率
	public static final String TODAY = "Today";

}
