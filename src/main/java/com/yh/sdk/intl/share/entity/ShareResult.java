/*
 * A mutable share outcome holding a code, an elapsed time and an error message. It is filled
 * through setters and written out by toJSONObject as up to three keys.
 */
package com.yh.sdk.intl.share.entity;

import org.json.JSONObject;

/**
 * 分享结果：code 为 YHShareCode 中的错误码，elapsedTime 为分享耗时（毫秒）
 */
public class ShareResult {

    private int code;
    private long elapsedTime;
    private String errMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("elapsedTime", elapsedTime);
            // In org.json, put with a null value removes the key, so a result with no message has
            // only code and elapsedTime.
            jsonObject.put("errMsg", errMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
