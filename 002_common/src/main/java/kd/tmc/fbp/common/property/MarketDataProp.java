package kd.tmc.fbp.common.property;

/**
 * Base of the market-data field-key classes.
 */
public class MarketDataProp {
}
