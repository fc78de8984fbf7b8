/*
 * Contract for one vendor push channel, which PushManagerImpl uses for the token, topic
 * subscription, unregistration and its channel name.
 */
package com.yh.sdk.intl.push.manager;

import com.yh.sdk.common.callback.InnerCallback;

public interface ThirdPartyPushManager {
    /**
     * 注册
     *
     * @param callback callback
     */
    void register(InnerCallback<String> callback);

    void subscribeTag();

    /**
     * 取消推送
     */
    void unregister();

    String getChannelName();
}
