/*
 * Eager singleton that implements AnalyticsManager by funnelling every track and trackImmediately
 * overload down to the two fullest forms, which hand off to YHAnalytics. A missing preset defaults
 * to LogPreset.PRESET_NORMAL and a missing payload becomes a null JSON string, so track("x") ends
 * as YHAnalytics.track("x", null, PRESET_NORMAL). The Event that YHAnalytics returns is dropped,
 * since these methods return void.
 */
package com.yh.sdk.intl.analytics;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.intl.manager.AnalyticsManager;

import java.util.Map;

public class AnalyticsManagerProvider implements AnalyticsManager {
    private static final AnalyticsManagerProvider sInstance = new AnalyticsManagerProvider();

    public static AnalyticsManagerProvider getInstance() {
        return sInstance;
    }

    @Override
    public void track(String eventType) {
        track(eventType, LogPreset.PRESET_NORMAL);
    }

    @Override
    public void track(String eventType, int preset) {
        // The (String) cast picks the JSON-string overload; a bare null would be ambiguous between
        // the String and Map forms.
        track(eventType, (String) null, preset);
    }

    @Override
    public void track(String eventType, String propertyJson) {
        track(eventType, propertyJson, LogPreset.PRESET_NORMAL);
    }

    @Override
    public void track(String eventType, String propertyJson, int preset) {
        YHAnalytics.track(eventType, propertyJson, preset);
    }

    @Override
    public void track(String eventType, Map<String, Object> properties) {
        track(eventType, properties, LogPreset.PRESET_NORMAL);
    }

    @Override
    public void track(String eventType, Map<String, Object> properties, int preset) {
        YHAnalytics.track(eventType, properties, preset);
    }

    @Override
    public void trackImmediately(String eventType) {
        trackImmediately(eventType, LogPreset.PRESET_NORMAL);
    }

    @Override
    public void trackImmediately(String eventType, int preset) {
        trackImmediately(eventType, (String) null, preset);
    }

    @Override
    public void trackImmediately(String eventType, String propertyJson) {
        trackImmediately(eventType, propertyJson, LogPreset.PRESET_NORMAL);
    }

    @Override
    public void trackImmediately(String eventType, String propertyJson, int preset) {
        // Differs from track only in the YHAnalytics method it calls, which in AnalyticsSDK hands
        // the event to submitImmediately instead of submit.
        YHAnalytics.trackImmediately(eventType, propertyJson, preset);
    }

    @Override
    public void trackImmediately(String eventType, Map<String, Object> properties) {
        trackImmediately(eventType, properties, LogPreset.PRESET_NORMAL);
    }

    @Override
    public void trackImmediately(String eventType, Map<String, Object> properties, int preset) {
        YHAnalytics.trackImmediately(eventType, properties, preset);
    }
}
