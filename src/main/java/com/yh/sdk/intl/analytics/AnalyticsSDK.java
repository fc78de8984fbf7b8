/*
 * Core of the analytics module, held as a lazily created singleton. onAppCreate must run first: it
 * sets up the LoggerSpUtils store, creates the YHAnalyticsImpl channel and starts a TimerAdapter
 * whose watcher flushes the channel. Each track call builds an Event in createEvent, merging
 * preset attributes, super properties and caller properties and stamping a log id and time. It
 * then passes the Event to the channel's submit or submitImmediately. Before onAppCreate the Event
 * is still built and returned but is not submitted.
 */
package com.yh.sdk.intl.analytics;

import android.content.Context;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.intl.analytics.adapter.TimerAdapter;
import com.yh.sdk.intl.analytics.channel.IAnalytics;
import com.yh.sdk.intl.analytics.channel.YHAnalyticsImpl;
import com.yh.sdk.intl.analytics.entity.Event;
import com.yh.sdk.intl.analytics.util.AnalyticsUtils;
import com.yh.sdk.intl.analytics.util.LoggerSpUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class AnalyticsSDK {

    public static AnalyticsSDK sharedInstance() {
        return AnalyticsSDKHolder.sInstance;
    }

    /**
     * Event counter for log ids; it starts at 0 and is only incremented, so the first id ends in
     * -track-1.
     */
    private final AtomicInteger mGeneralLogId = new AtomicInteger(0);
    private IAnalytics mAnalyticsImpl;
    /**
     * Null until registerSuperProperties first runs, and null again after clearSuperProperties.
     */
    private Map<String, Object> mSuperAttributes;


    private AnalyticsSDK() {

    }

    public void onAppCreate(Context app) {
        LoggerSpUtils.init(app, "analytics_sdk.cache");
        mAnalyticsImpl = new YHAnalyticsImpl(app);

        new TimerAdapter(15).setWatcher(() -> {
            if (mAnalyticsImpl != null) {
                mAnalyticsImpl.flush();
            }
        });
    }

    public Event track(String eventType, String propertyJson, int preset) {
        return track(eventType,
                AnalyticsUtils.transformJson2Map(propertyJson), preset);
    }

    public Event track(String eventType, Map<String, Object> properties, int preset) {
        return trackInternal(eventType, properties, preset);
    }

    public Event trackImmediately(String eventType, String propertyJson, int eventPreset) {
        return trackImmediately(eventType,
                AnalyticsUtils.transformJson2Map(propertyJson), eventPreset);
    }

    public Event trackImmediately(String eventType, Map<String, Object> properties, int eventPreset) {
        return trackInternalImmediately(eventType, properties, eventPreset);
    }

    /**
     * Takes the same path as track, including submit rather than submitImmediately.
     */
    public Event uiTrack(String eventType, String propertyJson, int preset) {
        return trackInternal(eventType,
                AnalyticsUtils.transformJson2Map(propertyJson), preset);
    }

    public String getClientSession() {
        return YHSDK.sharedInstance().getClientSession();
    }

    private Event trackInternal(String eventType, Map<String, Object> properties, int preset) {
        Event partnerLog = createEvent(eventType, properties, preset);
        if (mAnalyticsImpl != null) {
            mAnalyticsImpl.submit(partnerLog);
        }

        return partnerLog;
    }

    private Event trackInternalImmediately(String eventType, Map<String, Object> properties, int preset) {
        Event partnerLog = createEvent(eventType, properties, preset);
        if (mAnalyticsImpl != null) {
            mAnalyticsImpl.submitImmediately(partnerLog);
        }

        return partnerLog;
    }

    private Event createEvent(String eventType, Map<String, Object> properties,
                              int preset) {
        Map<String, Object> attributes = new HashMap<>();
        AnalyticsUtils.mergeAttributes(
                AnalyticsPresetHelper.sharedInstance().getLogPreset(preset),
                attributes
        );
        // super properties are skipped for events without preset attributes
        if (LogPreset.PRESET_TINY != preset) {
            AnalyticsUtils.mergeAttributes(mSuperAttributes, attributes);
        }
        AnalyticsUtils.mergeAttributes(properties, attributes);

        // With a client session S the ids read S-track-1, S-track-2 and so on. log_id and log_time
        // go into both the JSON body and the Event, so callers can report them without parsing the
        // data.
        String logId = getLogId();
        long logTime = TimeUtils.getRealNowTimeMillis();
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("log_id", logId);
        jsonMap.put("log_time", logTime);
        jsonMap.put("source_type", "client");
        jsonMap.put("event", eventType);
        jsonMap.put("attributes",
                AnalyticsUtils.transformMap2Json(attributes));
        jsonMap.put("client_session", YHSDK.sharedInstance().getClientSession());

        return new Event.Builder()
                .setLogId(logId)
                .setLogTime(logTime)
                .setData(AnalyticsUtils.transformMap2Json(jsonMap))
                .build();
    }


    /**
     * Each call merges the parsed JSON into the existing map, so keys from earlier calls stay
     * until clearSuperProperties.
     */
    public void registerSuperProperties(String superPropertyJson) {
        if (mSuperAttributes == null) {
            mSuperAttributes = new HashMap<>();
        }
        AnalyticsUtils.mergeAttributes(
                AnalyticsUtils.transformJson2Map(superPropertyJson),
                mSuperAttributes
        );
    }

    public void clearSuperProperties() {
        mSuperAttributes = null;
    }

    public void flush() {
        if (mAnalyticsImpl != null) {
            mAnalyticsImpl.flush();
        }
    }

    public void onResume() {
        // do nothing
    }

    /**
     * Pausing flushes the channel on top of the timer-driven flush.
     */
    public void onPause() {
        flush();
    }

    private String getLogId() {
        return getClientSession() + "-track-" + mGeneralLogId.incrementAndGet();
    }

    private static final class AnalyticsSDKHolder {
        static final AnalyticsSDK sInstance = new AnalyticsSDK();
    }
}
