package com.yh.sdk.intl.manager;

import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.core.YHSDK;

import java.util.Map;

public interface AnalyticsManager {

    /**
     * The cast assumes the manager registered for ANALYTICS implements this interface; a manager
     * of any other type fails here with ClassCastException.
     */
    static AnalyticsManager safeImpl() {
        return (AnalyticsManager)YHSDK.sharedInstance().requireManager(AnalyticsManager.class, PluginType.ANALYTICS);
    }

    /**
     * Unlike safeImpl, this lookup is by plugin type only and passes no expected class.
     */
    static AnalyticsManager impl() {
        return (AnalyticsManager)YHSDK.sharedInstance().getManager(PluginType.ANALYTICS);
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
