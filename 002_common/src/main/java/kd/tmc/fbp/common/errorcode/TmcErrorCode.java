package kd.tmc.fbp.common.errorcode;

/**
 * Base of the apps' error-code factories.
 */
public class TmcErrorCode {
}
