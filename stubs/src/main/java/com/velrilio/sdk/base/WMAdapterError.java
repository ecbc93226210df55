// Stand-in for the ToBid mediation SDK's error reported by custom adapters, com.velrilio.sdk.base.WMAdapterError.
package com.velrilio.sdk.base;

public class WMAdapterError {
    private final int errorCode;
    private final String extraCode;
    private final String message;

    public WMAdapterError(int errorCode, String message) {
        this(errorCode, null, message);
    }

    public WMAdapterError(int errorCode, String extraCode, String message) {
        this.errorCode = errorCode;
        this.extraCode = extraCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return errorCode + (extraCode == null ? "" : "/" + extraCode) + ": " + message;
    }
}
