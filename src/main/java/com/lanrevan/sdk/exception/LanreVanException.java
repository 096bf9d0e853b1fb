package com.lanrevan.sdk.exception;

import java.text.MessageFormat;

/**
 * A failure of the billing SDK with the result code that is reported for it.
 */
public class LanreVanException extends Exception {
    private final int code;

    public LanreVanException(int code, String message) {
        super(message);
        this.code = code;
    }

    public LanreVanException(Throwable cause, int code, String message, Object... args) {
        super(MessageFormat.format(message, args), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
