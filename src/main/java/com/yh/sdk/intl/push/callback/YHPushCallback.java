/*
 * Receives the outcome of each push operation. It has a success and a failure method for
 * registration, alias binding, and adding, deleting and setting tags, plus one method for each
 * incoming push message. Failures carry an int code and a message.
 */
package com.yh.sdk.intl.push.callback;

import com.yh.sdk.intl.push.entity.PushMessage;

import org.json.JSONObject;

public interface YHPushCallback {
    void onRegisterPushSucceed(String regId);

    void onRegisterPushFailed(int code, String message);

    void onBindAliasSucceed(JSONObject aliasData);

    void onBindAliasFailed(int code, String message);

    void onAddTagsSucceed(JSONObject tagsData);

    void onAddTagsFailed(int code, String message);

    void onDeleteTagsSucceed(JSONObject tagsData);

    void onDeleteTagsFailed(int code, String message);

    void onSetTagsSucceed(JSONObject tagsData);

    void onSetTagsFailed(int code, String message);

    void onReceiveMessage(PushMessage message);
}
