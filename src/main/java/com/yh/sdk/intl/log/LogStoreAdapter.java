/*
 * Persists log records. Each log call combines the tag, level, message, base data and preset
 * attributes into one JSON string and submits it to SdkLogStore. The store is flushed every 15
 * seconds by a timer and whenever the process lifecycle reports ON_PAUSE. Level filtering is
 * inherited from BaseLogAdapter.
 */
package com.yh.sdk.intl.log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.yh.sdk.common.log.LogTransformUtils;
import com.yh.sdk.common.util.DeviceUtils;
import com.yh.sdk.common.util.GsonUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.log.store.SdkLogStore;
import com.yh.sdk.intl.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class LogStoreAdapter extends BaseLogAdapter {

    /**
     * Per-instance sequence; the first record gets suffix 1, then 2, and so on.
     */
    private final AtomicLong id = new AtomicLong();

    private final SdkLogStore yhLogStore;

    /**
     * Measured in seconds and multiplied by 1000 for the Timer.
     */
    private static final long FLUSH_INTERVAL = 15L;

    public LogStoreAdapter() {
        yhLogStore = new SdkLogStore(YHSDK.sharedInstance().getApplication());
        final TimerTask flushTimerTask = new TimerTask() {
            @Override
            public void run() {
                yhLogStore.flush();
            }
        };
        // First flush after 15000 ms, then every 15000 ms, on the timer's own thread.
        new Timer("LogTimer").schedule(flushTimerTask, FLUSH_INTERVAL * 1000L, FLUSH_INTERVAL * 1000L);
        // Flushes when the process as a whole pauses, so pending records are written without
        // waiting for the timer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_PAUSE) {
                yhLogStore.flush();
            }
        });
    }

    @Override
    public void log(int logLevel, int preset, String tag, String event, String msg, Map<String, String> extras) {
        // tag 格式为 "sdk|sdk_version"
        String logSource = null;
        String logSourceVersion = null;
        // Example: "core|1.2.0" gives sdk "core" and sdk_version "1.2.0"; "core" alone leaves the
        // version null; segments after the second are ignored.
        String[] split = tag.split("\\|");
        if (split.length > 1) {
            logSource = split[0];
            logSourceVersion = split[1];
        } else if (split.length > 0) {
            logSource = split[0];
        }

        String rnversion = null;
        if (!Objects.isNull(extras)) {
            // Null extras or a missing key leave rn_version null.
            rnversion = extras.get("rn-version");
        }

        try {
            // Example: session "abc" and third call give "abc-log-3".
            String logId = YHSDK.sharedInstance().getClientSession() + "-log-" + id.incrementAndGet();
            Map<String, Object> logData = new HashMap<>(LogPresetHelper.sharedInstance().getLogBaseData());
            logData.put("log_id", logId);
            logData.put("log_time", TimeUtils.getRealNowTimeMillis());
            logData.put("client_session", YHSDK.sharedInstance().getClientSession());
            logData.put("log_level", LogTransformUtils.logLevel(logLevel));
            logData.put("event", event);
            logData.put("msg", msg);
            logData.put("package_name", DeviceUtils.getPackageName());
            logData.put("sdk", logSource);
            logData.put("sdk_version", logSourceVersion);
            logData.put("rn_version", rnversion);

            // The preset attributes are serialized to a JSON string first, so the outer record
            // holds them as a string field, not a nested object.
            logData.put("attributes", null != LogPresetHelper.sharedInstance() ? GsonUtils.gson().toJson(LogPresetHelper.sharedInstance().getLogPreset(preset)) : null);
            String logJson = GsonUtils.gson().toJson(logData);
            // Any exception while building or submitting is swallowed and the record dropped, so
            // logging never throws to its caller.
            yhLogStore.submit(logJson);
        } catch (Throwable ignored) {
        }
    }
}
