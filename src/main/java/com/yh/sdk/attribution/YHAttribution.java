/*
 * Public static facade over the shared AttributionImpl; each method forwards its arguments
 * unchanged, and the first call of any of them creates that instance. init is package-private and
 * is run by AttributionPlugin when the app is created, so tracking calls made before then find
 * neither platform set up and do nothing.
 */
package com.yh.sdk.attribution;

import org.json.JSONObject;

public class YHAttribution {

    static void init() {
        AttributionImpl.sharedInstance().init();
    }

    public static void logEvent(int target, String eventName) {
        // Null parameters send the Firebase event with no Bundle and the Adjust event with no
        // callback parameters.
        AttributionImpl.sharedInstance().logEvent(target, eventName, null);
    }

    public static void logEvent(int target, String eventName, JSONObject jsonObject) {
        AttributionImpl.sharedInstance().logEvent(target, eventName, jsonObject);
    }

    public static void setRevenue(String token, double revenue, final String currency, String orderId) {
        AttributionImpl.sharedInstance().setRevenue(token, revenue, currency, orderId);
    }

    public static void setPushToken(String token) {
        AttributionImpl.sharedInstance().setPushToken(token);
    }

    public static void setUserId(String userId) {
        AttributionImpl.sharedInstance().setUserId(userId);
    }

    public static void setUserProperty(String name, String value) {
        AttributionImpl.sharedInstance().setUserProperty(name, value);
    }

    public static void setCurrentScreen(String screenName, String screenClassOverride) {
        AttributionImpl.sharedInstance().setCurrentScreen(screenName, screenClassOverride);
    }

    public static void setSessionTimeoutDuration(long milliseconds) {
        AttributionImpl.sharedInstance().setSessionTimeoutDuration(milliseconds);
    }
}
