/*
 * Ties the analytics SDK to host lifecycle callbacks. onAppCreate sets up AnalyticsSDK, and the
 * later hooks record app_start, app_resume, app_pause and sdk_init events, flushing on pause and
 * on init.
 */
package com.yh.sdk.intl.analytics;

import android.app.Activity;
import android.app.Application;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.intl.adapter.PluginAdapter;
import com.yh.sdk.intl.analytics.util.LoggerSpUtils;
import com.yh.sdk.intl.constant.PluginType;

public class AnalyticsPlugin extends PluginAdapter {
    @Override
    public void onAppCreate(Application app) {
        AnalyticsSDK.sharedInstance().onAppCreate(app);
    }

    @Override
    public PluginType getPluginType() {
        return PluginType.ANALYTICS;
    }

    @Override
    public Object getManager() {
        return AnalyticsManagerProvider.getInstance();
    }

    @Override
    public void onCreate(Activity activity) {
        // Launch counter kept in LoggerSpUtils under yh_start_num, where a missing value reads as
        // 0. The first onCreate stores 1 and also sends app_activate, while a stored 4 becomes 5
        // and sends only app_start.
        int startNum = LoggerSpUtils.getInt("yh_start_num", 0) + 1;
        LoggerSpUtils.putInt("yh_start_num", startNum);

        YHAnalytics.track("app_start", (String) null, LogPreset.PRESET_FULL);
        if (startNum == 1) {
            YHAnalytics.track("app_activate", (String) null, LogPreset.PRESET_NORMAL);
        }
    }

    @Override
    public void onResume() {
        YHAnalytics.track("app_resume", (String) null, LogPreset.PRESET_NORMAL);
        AnalyticsSDK.sharedInstance().onResume();
    }

    @Override
    public void onPause() {
        YHAnalytics.track("app_pause", (String) null, LogPreset.PRESET_NORMAL);
        AnalyticsSDK.sharedInstance().onPause();
    }

    @Override
    public void init() {
        YHAnalytics.track("sdk_init", (String) null, LogPreset.PRESET_NORMAL);
        // Flushes right after sdk_init is tracked instead of waiting for the next timer flush or
        // pause.
        AnalyticsSDK.sharedInstance().flush();
    }
}
