// Stand-in for the UBiX ("merak") ad network SDK's error, com.ubix.ssp.open.AdError.
package com.ubix.ssp.open;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return code; }
    public String getErrorMessage() { return message; }
}
