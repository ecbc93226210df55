// Stand-in for the "AM" ad network SDK's error, com.obtara.sdk.client.AMError.
package com.obtara.sdk.client;

public class AMError {
    private final int code;
    private final String message;

    public AMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AMError{" + code + ", " + message + "}";
    }
}
