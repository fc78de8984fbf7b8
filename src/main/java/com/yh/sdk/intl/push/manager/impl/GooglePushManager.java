/*
 * Wraps Firebase Cloud Messaging as the push channel. init checks that the FirebaseMessaging class
 * can be loaded and records the result; after that, register fails at once and the other calls do
 * nothing if the check failed. register fetches the FCM token asynchronously and reports failures
 * with REGISTER_FAILURE and a message. On a non-empty token it hands the token to the callback and
 * then subscribes to the shared all-devices topic. init must run before the other calls, since the
 * support flag starts false.
 */
package com.yh.sdk.intl.push.manager.impl;

import static com.yh.sdk.intl.push.constant.PushErrorMessage.CHANNEL_UNSUPPORTED;
import static com.yh.sdk.intl.push.constant.PushErrorMessage.FAIL_TO_GET_REG_ID;
import static com.yh.sdk.intl.push.constant.PushErrorMessage.REG_ID_EMPTY;
import static com.yh.sdk.intl.push.constant.PushLogEvent.EVENT_PUSH_GET_REG_ID_FAILURE;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.push.constant.ChannelName;
import com.yh.sdk.intl.push.constant.PushTag;
import com.yh.sdk.intl.push.constant.YHPushCode;
import com.yh.sdk.intl.push.manager.ThirdPartyPushManager;
import com.yh.sdk.intl.push.util.PushLogUtils;

/**
 * GooglePush管理器
 */
public class GooglePushManager implements ThirdPartyPushManager, Initializable {
    /**
     * Set only by init and stays false if the Firebase class cannot be loaded; register then fails
     * with CHANNEL_UNSUPPORTED, and subscribeTag and unregister return without doing anything.
     */
    private boolean mIsGoogleSupported = false;

    @Override
    public void init() {
        // 判断FCM是否集成
        try {
            // Loading the class by name turns a missing Firebase dependency into a
            // ClassNotFoundException caught here.
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            mIsGoogleSupported = true;
        } catch (ClassNotFoundException e) {
            return;
        }

        // Turns off automatic token generation, so a token is created only when register asks for
        // one.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
    }

    @Override
    public void register(final InnerCallback<String> callback) {
        if (!mIsGoogleSupported) {
            String errorMessage = CHANNEL_UNSUPPORTED;
            PushLogUtils.Log.e(EVENT_PUSH_GET_REG_ID_FAILURE, errorMessage);
            // This failure is reported before register returns, while the other failures arrive
            // later from the Task listener.
            callback.onFailure(YHPushCode.CHANNEL_UNSUPPORTED, errorMessage);
            return;
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            String errorMessage;
                            // The Firebase exception text is preferred; the generic message is
                            // used when there is no exception or its message is empty.
                            if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                                errorMessage = e.getMessage();
                            } else {
                                errorMessage = FAIL_TO_GET_REG_ID;
                            }
                            PushLogUtils.Log.e(EVENT_PUSH_GET_REG_ID_FAILURE, errorMessage);
                            callback.onFailure(YHPushCode.REGISTER_FAILURE, errorMessage);
                            return;
                        }

                        String regId = task.getResult();
                        if (TextUtils.isEmpty(regId)) {
                            String errorMessage = REG_ID_EMPTY;
                            PushLogUtils.Log.e(EVENT_PUSH_GET_REG_ID_FAILURE, errorMessage);
                            callback.onFailure(YHPushCode.REGISTER_FAILURE, errorMessage);
                            return;
                        }
                        // The token is delivered first and the topic is subscribed after; the Task
                        // returned by the subscription is not awaited.
                        callback.onSuccess(regId);
                        subscribeTag();
                    }
                });
    }

    @Override
    public void subscribeTag() {
        if (!mIsGoogleSupported) {
            return;
        }
        // 订阅标准_fcm_all标签
        FirebaseMessaging.getInstance().subscribeToTopic(PushTag.FCM);
    }

    @Override
    public void unregister() {
        if (!mIsGoogleSupported) {
            return;
        }
        // deleteToken runs asynchronously and its result is not checked.
        FirebaseMessaging.getInstance().deleteToken();
    }

    @Override
    public String getChannelName() {
        return ChannelName.FCM;
    }
}
