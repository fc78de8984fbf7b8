/*
 * Implements every YHPushCallback method with an empty body, so a subclass can override only the
 * events it cares about and ignore the rest. An unmodified instance passed to setPushCallback
 * drops all push results without any error.
 */
package com.yh.sdk.intl.push.callback;

import com.yh.sdk.intl.push.entity.PushMessage;

import org.json.JSONObject;

public class YHPushCallbackAdapter implements YHPushCallback {

    @Override
    public void onRegisterPushSucceed(String regId) {

    }

    @Override
    public void onRegisterPushFailed(int code, String message) {

    }

    @Override
    public void onBindAliasSucceed(JSONObject aliasData) {

    }

    @Override
    public void onBindAliasFailed(int code, String message) {

    }

    @Override
    public void onAddTagsSucceed(JSONObject tagsData) {

    }

    @Override
    public void onAddTagsFailed(int code, String message) {

    }

    @Override
    public void onDeleteTagsSucceed(JSONObject tagsData) {

    }

    @Override
    public void onDeleteTagsFailed(int code, String message) {

    }

    @Override
    public void onSetTagsSucceed(JSONObject tagsData) {

    }

    @Override
    public void onSetTagsFailed(int code, String message) {

    }

    /**
     * Incoming push messages are discarded as well unless a subclass overrides this method.
     */
    @Override
    public void onReceiveMessage(PushMessage message) {

    }
}
