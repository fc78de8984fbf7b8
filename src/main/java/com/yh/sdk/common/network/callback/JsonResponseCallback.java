/*
 * Turns the raw success body into a JSONObject and passes it to the subclass's
 * onSucceed(JSONObject). Text that does not parse as an object goes to onFailed with
 * CODE_PARSED_ERROR. onFailed is left abstract for the subclass.
 */
package com.yh.sdk.common.network.callback;

import com.yh.sdk.common.network.constant.HttpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于将请求结果，返回成 JSONObject 格式的回调
 **/
public abstract class JsonResponseCallback implements ResponseCallback {

    @Override
    public void onStart() {
    }

    @Override
    public void onSucceed(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            onSucceed(jsonObject);
        } catch (JSONException e) {
            onFailed(HttpConstants.CODE_PARSED_ERROR, e);
        }
    }

    @Override
    public void onFinish() {
    }

    protected abstract void onSucceed(JSONObject jsonObject);
}
