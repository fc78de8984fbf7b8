/*
 * Holds a decoded envelope of code, message and generic data. isSuccess looks at the code alone,
 * not at whether data is present.
 */
package com.yh.sdk.intl.network.bean;

/**
 * The backends' envelope: {"code":0,"msg":"","data":...}; code 0 is success.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public BaseResponse() {
    }

    /**
     * Builds a response without data, so getData returns null; any nonzero code makes isSuccess
     * false.
     */
    public BaseResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
