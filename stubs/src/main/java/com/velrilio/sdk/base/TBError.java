// Stand-in for the ToBid mediation SDK's adapter error templates, com.velrilio.sdk.base.TBError.
package com.velrilio.sdk.base;

public class TBError {
    public static final TBError ERROR_ADN_INIT = new TBError(600100, "adn init error");
    public static final TBError ERROR_ADN_LOAD = new TBError(600200, "adn load error");
    public static final TBError ERROR_ADN_SHOW = new TBError(600300, "adn show error");
    public static final TBError ERROR_ADN_NOT_READY = new TBError(600400, "adn not ready");

    private final int errorCode;
    private String message;
    private int internalCode;
    private String internalMsg;

    private TBError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public TBError copy() {
        return new TBError(errorCode, message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setInternalCode(int internalCode) {
        this.internalCode = internalCode;
    }

    public int getInternalCode() {
        return internalCode;
    }

    public void setInternalMsg(String internalMsg) {
        this.internalMsg = internalMsg;
    }

    /** The adapter-side code, e.g. "600200-141". */
    public String getExtraErrorCode() {
        return errorCode + "-" + internalCode;
    }
}
