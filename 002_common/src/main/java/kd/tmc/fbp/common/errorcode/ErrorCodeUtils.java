package kd.tmc.fbp.common.errorcode;

import kd.bos.exception.ErrorCode;

/**
 * Builds error codes; the message is already localised and formatted by the caller.
 */
public final class ErrorCodeUtils {

    private ErrorCodeUtils() {
    }

    public static ErrorCode create(String code, String message) {
        return new ErrorCode(code, message);
    }
}
