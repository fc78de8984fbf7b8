/*
 * Unwraps the SDK server's JSON envelope. A response with code 0 goes to the object or array
 * callback depending on the type of "data". A nonzero code and transport failures both go to
 * onFailure.
 */
package com.yh.sdk.intl.network.callback;

import com.yh.sdk.common.network.callback.JsonResponseCallback;
import com.yh.sdk.intl.constant.YHCode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析SDK服务器返回的数据
 */
public abstract class BaseResponseCallback extends JsonResponseCallback {

    @Override
    protected void onSucceed(JSONObject response) {
        // optInt yields 0 when "code" is missing, so an envelope without a code counts as success.
        int code = response.optInt("code");
        String msg = response.optString("msg");
        if (code == 0) {
            if (response.opt("data") instanceof JSONObject) {
                onGetJsonObjectResponse(response, response.optJSONObject("data"));
            } else if (response.opt("data") instanceof JSONArray) {
                onGetJsonArrayResponse(response, response.optJSONArray("data"));
            } else {
                // A missing "data" or one that is neither an object nor an array (for example a
                // string) reaches the object callback with null data.
                onGetJsonObjectResponse(response, null);
            }
        } else {
            onFailure(code, msg);
        }
    }

    @Override
    public void onFailed(int code, Throwable e) {
        // The transport code is replaced by NETWORK_ERROR, and the message may be null if the
        // throwable has none.
        onFailure(YHCode.NETWORK_ERROR, e.getMessage());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    public abstract void onGetJsonObjectResponse(JSONObject response, JSONObject data);

    public abstract void onGetJsonArrayResponse(JSONObject response, JSONArray data);

    public abstract void onFailure(int code, String msg);
}
