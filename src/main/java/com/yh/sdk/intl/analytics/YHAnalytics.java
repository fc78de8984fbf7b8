/*
 * Public static facade over the AnalyticsSDK singleton for recording events. Every overload
 * forwards its arguments unchanged, and the two-argument forms fill in LogPreset.PRESET_NORMAL.
 * Each returns the Event built by AnalyticsSDK, whose log id and time are set even before a
 * channel exists.
 */
package com.yh.sdk.intl.analytics;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.intl.analytics.entity.Event;

import java.util.Map;

public class YHAnalytics {
    /**
     * uiTrack and track both reach AnalyticsSDK.trackInternal, so events sent either way are
     * handed to the channel's submit.
     */
    public static Event uiTrack(String eventName, String property) {
        return AnalyticsSDK.sharedInstance().uiTrack(eventName, property, LogPreset.PRESET_NORMAL);
    }

    public static Event uiTrack(String eventName, String property, int eventPreset) {
        return AnalyticsSDK.sharedInstance().uiTrack(eventName, property, eventPreset);
    }

    public static Event track(String eventName, String property) {
        return AnalyticsSDK.sharedInstance().track(eventName, property, LogPreset.PRESET_NORMAL);
    }

    public static Event track(String eventName, String property, int eventPreset) {
        return AnalyticsSDK.sharedInstance().track(eventName, property, eventPreset);
    }

    public static Event track(String eventName, Map<String, Object> attributes) {
        return AnalyticsSDK.sharedInstance().track(eventName, attributes, LogPreset.PRESET_NORMAL);
    }

    public static Event track(String eventName, Map<String, Object> attributes, int eventPreset) {
        return AnalyticsSDK.sharedInstance().track(eventName, attributes, eventPreset);
    }

    /**
     * The trackImmediately overloads end in the channel's submitImmediately rather than submit.
     */
    public static Event trackImmediately(String eventName, String property) {
        return AnalyticsSDK.sharedInstance().trackImmediately(eventName, property, LogPreset.PRESET_NORMAL);
    }

    public static Event trackImmediately(String eventName, String property, int eventPreset) {
        return AnalyticsSDK.sharedInstance().trackImmediately(eventName, property, eventPreset);
    }

    public static Event trackImmediately(String eventName, Map<String, Object> attributes) {
        return AnalyticsSDK.sharedInstance().trackImmediately(eventName, attributes, LogPreset.PRESET_NORMAL);
    }

    public static Event trackImmediately(String eventName, Map<String, Object> attributes, int eventPreset) {
        return AnalyticsSDK.sharedInstance().trackImmediately(eventName, attributes, eventPreset);
    }

    /**
     * Repeated registrations accumulate until clearSuperProperties drops them all; events with
     * PRESET_TINY never carry them.
     */
    public static void registerSuperProperties(String superProperty) {
        AnalyticsSDK.sharedInstance().registerSuperProperties(superProperty);
    }

    public static void clearSuperProperties() {
        AnalyticsSDK.sharedInstance().clearSuperProperties();
    }
}
