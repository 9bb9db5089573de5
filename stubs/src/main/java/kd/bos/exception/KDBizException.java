// Stand-in for the platform's kd.bos.exception API: an unchecked business error.
package kd.bos.exception;

import kd.bos.dataentity.resource.ResManager;

public class KDBizException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDBizException(String message) {
        super(message);
        errorCode = null;
    }

    /** The message is the code's message, with args applied as ResManager does. */
    public KDBizException(ErrorCode errorCode, Object... args) {
        super(ResManager.loadKDString(errorCode.getMessage(), errorCode.getCode(), null, args));
        this.errorCode = errorCode;
    }
}
