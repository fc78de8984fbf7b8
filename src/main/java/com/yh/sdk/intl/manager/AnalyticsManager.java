/*
 * Defines the analytics contract: an event is tracked by key, alone or with a string, an int, a
 * string plus int, or a map of values (optionally with an int), and each form has a track and a
 * trackImmediately variant. The two static accessors look the ANALYTICS plugin up on the shared
 * SDK instance.
 */
package com.yh.sdk.intl.manager;

import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.core.YHSDK;

import java.util.Map;

public interface AnalyticsManager {

    /**
     * Never null: when no manager of this type is registered for ANALYTICS, this falls back to a
     * proxy that does nothing.
     */
    static AnalyticsManager safeImpl() {
        return YHSDK.sharedInstance().requireManager(AnalyticsManager.class, PluginType.ANALYTICS);
    }

    /**
     * Goes straight to getManager, so it skips the do-nothing fallback that safeImpl provides.
     */
    static AnalyticsManager impl() {
        return YHSDK.sharedInstance().getManager(PluginType.ANALYTICS);
    }

    void track(String key);

    void trackImmediately(String key);

    void track(String key, String value);

    void trackImmediately(String key, String value);

    void track(String key, int value);

    void trackImmediately(String key, int value);

    void track(String key, String ext, int value);

    void trackImmediately(String key, String ext, int value);

    void track(String key, Map<String, Object> values);

    void trackImmediately(String key, Map<String, Object> values);

    void track(String key, Map<String, Object> values, int value);

    void trackImmediately(String key, Map<String, Object> values, int value);
}
