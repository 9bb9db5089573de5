package kd.tmc.fbp.common.enums;

/**
 * Day-count basis; the stored value is the constant name. A360 = ACT/360, A365 = ACT/365,
 * AA = ACT/ACT (ISDA), B30360 = 30/360 (bond basis), E30360 = 30E/360.
 */
public enum BasisEnum {
    A360, A365, AA, B30360, E30360
}
