// Stand-in for the ToBid mediation SDK's public error, com.velrilio.sdk.WindMillError.
package com.velrilio.sdk;

public class WindMillError {
    public static final int CODE_INIT = 600000;
    public static final int CODE_NO_FILL = 600204;
    public static final int CODE_NOT_INIT = 600001;

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
