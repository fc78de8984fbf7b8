/*
 * Static entry points for Unity callers, taking only strings and primitives and handing each call
 * on to YHAttribution.
 */
package com.yh.sdk.attribution;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionUnityWrapper {


    public static void logEvent(int target, String eventName, String jsonString) {
        JSONObject jsonObject = null;

        // A null string sends the event without parameters; malformed JSON is printed and the
        // event is still sent, also with null parameters.
        if (jsonString != null) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        YHAttribution.logEvent(target, eventName, jsonObject);
    }

    public static void setRevenue(String token, double revenue, final String currency, String orderId) {
        YHAttribution.setRevenue(token, revenue, currency, orderId);
    }

    public static void setUserId(String userId) {
        YHAttribution.setUserId(userId);
    }

    public static void setUserProperty(String name, String value) {
        YHAttribution.setUserProperty(name, value);
    }

    public static void setCurrentScreen(String screenName, String screenClassOverride) {
        YHAttribution.setCurrentScreen(screenName, screenClassOverride);
    }

    public static void setSessionTimeoutDuration(int timeoutSeconds) {
        // Unity passes seconds while YHAttribution expects milliseconds, so 1800 becomes
        // 1,800,000.
        YHAttribution.setSessionTimeoutDuration(TimeUnit.SECONDS.toMillis(timeoutSeconds));
    }
}
