/*
 * Bridges Firebase Cloud Messaging into the SDK. New tokens go to the push manager. Every incoming
 * intent is rewritten so that a tapped notification opens the SDK's own entry action, while the
 * sender's click action and links are kept under yh.n.* extras. Each receipt is then tracked as a
 * push_receive analytics event. Messages reaching onMessageReceived become a PushMessage, which is
 * handed to whatever callback the push manager holds.
 */
package com.yh.sdk.intl.push.service;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.intl.manager.AnalyticsManager;
import com.yh.sdk.intl.push.callback.YHPushCallback;
import com.yh.sdk.intl.push.constant.PushConstants;
import com.yh.sdk.intl.push.entity.PushMessage;
import com.yh.sdk.intl.push.manager.impl.PushManagerImpl;
import com.yh.sdk.intl.push.util.SpUtils;
import com.yh.sdk.intl.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class YHFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(final String regId) {
        // 在主线程执行
        UiThreadUtils.runOnUiThread(() -> PushManagerImpl.getInstance().onGetNewRegId(regId));
    }

    @Override
    public void handleIntent(Intent intent) {
        // 通知栏消息处理
        String clickAction = intent.getStringExtra("gcm.n.click_action");
        if (!TextUtils.isEmpty(clickAction)) {
            intent.putExtra("yh.n.click_action", clickAction);
        }

        String androidLink = intent.getStringExtra("gcm.n.link_android");
        if (!TextUtils.isEmpty(androidLink)) {
            intent.putExtra("yh.n.link_android", androidLink);
        }

        String defaultLink = intent.getStringExtra("gcm.n.link");
        if (!TextUtils.isEmpty(defaultLink)) {
            intent.putExtra("yh.n.link", defaultLink);
        }

        // 拦截Clickaction, 启动我们SDK内部的页面, 并透传打点数据
        intent.putExtra("gcm.n.click_action", "com.yh.sdk.push.intent.PUSH_ENTRY");
        super.handleIntent(intent);

        // The receipt is recorded after Firebase's own handling. reg_id is the stored regId, or an
        // empty string if none was saved, and the analytics keys from the extras are narrowed to
        // the developer-defined payload.
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("rec_time", TimeUtils.getRealNowTimeMillis());
        eventData.put("reg_id", SpUtils.getString("regId"));
        eventData.putAll(Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(PushConstants.PayloadKeys.extractAnalytics(intent.getExtras())));

        AnalyticsManager.safeImpl().track("push_receive", eventData, LogPreset.PRESET_FULL);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Without a notification block, title and body become empty strings; with one, either may
        // still be null if the message carries none.
        String title = notification != null ? notification.getTitle() : "";
        String body = notification != null ? notification.getBody() : "";
        HashMap<String, String> extra = new HashMap<>(remoteMessage.getData());

        PushMessage pushMessage = new PushMessage();
        pushMessage.setTitle(title);
        pushMessage.setBody(body);
        pushMessage.setExtra(extra);

        // 透传消息回调
        YHPushCallback yhPushCallback = PushManagerImpl.getInstance().getYHPushCallback();
        // With no callback registered, the message is not passed on anywhere else here.
        if (yhPushCallback != null) {
            // 在主线程执行
            UiThreadUtils.runOnUiThread(() -> yhPushCallback.onReceiveMessage(pushMessage));
        }
    }
}
