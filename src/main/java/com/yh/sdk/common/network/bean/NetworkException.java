package com.yh.sdk.common.network.bean;

/**
 * A failed request with its code: an HTTP status, or one of the SDK's negative codes.
 */
public class NetworkException extends Exception {
    private final int code;

    public NetworkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
