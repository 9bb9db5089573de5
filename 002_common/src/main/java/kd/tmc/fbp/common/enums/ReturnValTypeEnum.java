package kd.tmc.fbp.common.enums;

/**
 * What a curve query returns: discount factors or zero rates (percent).
 */
public enum ReturnValTypeEnum {
    DF, ZERORATE
}
