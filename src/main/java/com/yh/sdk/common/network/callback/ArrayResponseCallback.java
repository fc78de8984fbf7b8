/*
 * Turns the raw success body into a JSONArray and passes it to the subclass's
 * onSucceed(JSONArray). Text that does not parse as an array goes to onFailed with
 * CODE_PARSED_ERROR. The subclass must still implement onFailed itself, because it is left
 * abstract here.
 */
package com.yh.sdk.common.network.callback;

import com.yh.sdk.common.network.constant.HttpConstants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用于将请求结果，返回成 JSONArray 格式的回调
 **/
public abstract class ArrayResponseCallback implements ResponseCallback {

    @Override
    public void onStart() {
    }

    @Override
    public void onSucceed(String body) {
        try {
            JSONArray jsonArray = new JSONArray(body);
            onSucceed(jsonArray);
        } catch (JSONException e) {
            onFailed(HttpConstants.CODE_PARSED_ERROR, e);
        }
    }

    @Override
    public void onFinish() {
    }

    protected abstract void onSucceed(JSONArray jsonArray);
}
