/*
 * Forwards every push result to Unity as a JSON string under a fixed callback name. Success sends
 * code 0, plus data when present, and failure sends the given code and message. A received message
 * is sent as the message's own JSON form. Each operation's success and failure share one callback
 * name, for example both register outcomes use OnRegisterPushCallback, so the Unity handler tells
 * them apart by the code field.
 */
package com.yh.sdk.intl.push.callback;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.intl.push.entity.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultYhSdkPushCallback implements YHPushCallback {
    @Override
    public void onRegisterPushSucceed(String regId) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is caught and ignored, and whatever was built so far is still sent.
        try {
            jsonObject.put("code", 0);
            jsonObject.put("regId", regId);
        } catch (JSONException e) { }
        UnityWrapper.sendMessage("OnRegisterPushCallback", jsonObject.toString());
    }

    @Override
    public void onRegisterPushFailed(int code, String message) {
        handleFailure("OnRegisterPushCallback", code, message);
    }

    @Override
    public void onBindAliasSucceed(JSONObject alias) {
        handleSuccess("OnBindAliasCallback", alias);
    }

    @Override
    public void onBindAliasFailed(int code, String message) {
        handleFailure("OnBindAliasCallback", code, message);
    }

    @Override
    public void onAddTagsSucceed(JSONObject tags) {
        handleSuccess("OnAddTagsCallback", tags);
    }

    @Override
    public void onAddTagsFailed(int code, String message) {
        handleFailure("OnAddTagsCallback", code, message);
    }

    @Override
    public void onDeleteTagsSucceed(JSONObject tags) {
        handleSuccess("OnDeleteTagsCallback", tags);
    }

    @Override
    public void onDeleteTagsFailed(int code, String message) {
        handleFailure("OnDeleteTagsCallback", code, message);
    }

    @Override
    public void onSetTagsSucceed(JSONObject tags) {
        handleSuccess("OnSetTagsCallback", tags);
    }

    @Override
    public void onSetTagsFailed(int code, String message) {
        handleFailure("OnSetTagsCallback", code, message);
    }

    @Override
    public void onReceiveMessage(PushMessage message) {
        // message must not be null, because toJSONObject is called on it directly.
        UnityWrapper.sendMessage("OnReceivePushMessage", message.toJSONObject().toString());
    }

    private void handleSuccess(String callback, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 0);
            // A null data object omits the field, leaving the payload as {"code":0}.
            if (data != null) {
                jsonObject.put("data", data);
            }
        } catch (JSONException e) {  }

        UnityWrapper.sendMessage(callback, jsonObject.toString());
    }

    private void handleFailure(String callback, int code, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
        } catch (JSONException e) {  }

        UnityWrapper.sendMessage(callback, jsonObject.toString());
    }
}
