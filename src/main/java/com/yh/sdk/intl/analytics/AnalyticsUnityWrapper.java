/*
 * Static entry points that take strings and ints and return a small JSON string. Each method
 * records an event through YHAnalytics and turns the returned Event into a JSON object holding
 * only its log_id and log_time. The generic methods let the caller pick the event name and preset.
 * The rest are fixed-name shortcuts that use the normal preset, except role_create and role_login,
 * which send server_id and role_id with the full preset.
 */
package com.yh.sdk.intl.analytics;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.common.log.LogTransformUtils;
import com.yh.sdk.intl.analytics.entity.Event;
import com.yh.sdk.intl.core.YHSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUnityWrapper {
    /**
     * Builds a JSON object with log_id and log_time from the Event. A JSONException is swallowed,
     * so a failure returns whatever keys were set before it, down to an empty object.
     */
    private static String logResult(Event event) {
        JSONObject json = new JSONObject();
        try {
            json.put("log_id", event.getLogId());
            json.put("log_time", event.getLogTime());
        } catch (JSONException e) {
            // ignore
        }
        return json.toString();
    }

    public static String uiTrack(String eventName, int preset) {
        // Passes an empty property string to the three-argument form, where
        // LogTransformUtils.logPresetType converts the int preset before YHAnalytics sees it.
        return uiTrack(eventName, "", preset);
    }

    public static String uiTrack(String eventName, String property, int preset) {
        Event event = YHAnalytics.uiTrack(eventName, property,
                LogTransformUtils.logPresetType(preset));
        return logResult(event);
    }

    public static String track(String eventName, int preset) {
        return track(eventName, "", preset);
    }

    public static String track(String eventName, String property, int preset) {
        Event event = YHAnalytics.track(eventName, property,
                LogTransformUtils.logPresetType(preset));
        return logResult(event);
    }

    public static String trackImmediately(String eventName, int preset) {
        return trackImmediately(eventName, "", preset);
    }

    /**
     * Immediate variant: the event goes to the channel's submitImmediately instead of submit.
     */
    public static String trackImmediately(String eventName, String property, int preset) {
        Event event = YHAnalytics.trackImmediately(eventName, property,
                LogTransformUtils.logPresetType(preset));
        return logResult(event);
    }

    /**
     * Super properties registered here are merged into every later event whose preset is not
     * PRESET_TINY.
     */
    public static void registerSuperProperties(String property) {
        YHAnalytics.registerSuperProperties(property);
    }

    public static String trackAppResourceLoaded(String property) {
        // The two-argument YHAnalytics.track applies LogPreset.PRESET_NORMAL, as do the other
        // single-property shortcuts below.
        Event el = YHAnalytics.track("app_resource_loaded", property);
        return logResult(el);
    }

    public static String trackAccountLogin(String property) {
        Event el = YHAnalytics.track("account_login", property);
        return logResult(el);
    }

    public static String trackAppUnzip(String property) {
        Event el = YHAnalytics.track("app_unzip", property);
        return logResult(el);
    }

    public static String trackAppForceUpdate(String property) {
        Event el = YHAnalytics.track("app_force_update", property);
        return logResult(el);
    }

    public static String trackAppPatchStart(String property) {
        Event el = YHAnalytics.track("app_patch_start", property);
        return logResult(el);
    }

    public static String trackAppPatchSucceed(String property) {
        Event el = YHAnalytics.track("app_patch_succeed", property);
        return logResult(el);
    }

    public static String trackAppPatchFailed(String property) {
        Event el = YHAnalytics.track("app_patch_failed", property);
        return logResult(el);
    }

    public static String trackLoginViewShow(String property) {
        Event el = YHAnalytics.track("login_view_show", property);
        return logResult(el);
    }

    public static String trackSdkLogin(String property) {
        Event el = YHAnalytics.track("sdk_login", property);
        return logResult(el);
    }

    public static String trackRoleCreate(String serverId, String roleId) {
        // The identifiers go as a property map rather than a JSON string, and the full preset adds
        // device details such as manufacturer and model.
        Map<String, Object> map = new HashMap<>();
        map.put("server_id", serverId);
        map.put("role_id", roleId);
        Event el = YHAnalytics.track("role_create", map,
                LogPreset.PRESET_FULL);
        return logResult(el);
    }

    public static String trackRoleLogin(String serverId, String roleId) {
        Map<String, Object> map = new HashMap<>();
        map.put("server_id", serverId);
        map.put("role_id", roleId);
        Event el = YHAnalytics.track("role_login", map,
                LogPreset.PRESET_FULL);
        return logResult(el);
    }

    public static String trackRoleLogout(String property) {
        Event el = YHAnalytics.track("role_logout", property);
        return logResult(el);
    }

    public static String trackLoginMethodInvoked(String property) {
        Event el = YHAnalytics.track("login_method_invoked", property);
        return logResult(el);
    }

    public static String trackAccountRegister(String property) {
        Event el = YHAnalytics.track("account_register", property);
        return logResult(el);
    }

    /**
     * This is the same session value that prefixes each log_id, so a caller can match returned ids
     * to the session.
     */
    public static String getClientSession() {
        return YHSDK.sharedInstance().getClientSession();
    }
}
