/*
 * Exception whose getMessage returns exactly the text passed to the constructor, in place of the
 * message of the parent CodeException.
 */
package com.meltavan.u3Common.busutil;

import com.meltavan.platform.exception.CodeException;

public class MsgException extends CodeException {
    private static final long serialVersionUID = 8319512690435696099L;
    private String msg = "";
    public MsgException(String msg) {
        this.msg = msg;
    }
    @Override
    public String getMessage() {
        return msg;
    }
}
