package kd.tmc.fbp.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * Business error of the treasury apps; its message is the error code's message.
 */
public class TmcBizException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public TmcBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
