/*
 * Routes analytics calls to Firebase Analytics and Adjust, each used only if its classes can be
 * loaded at runtime. One lazily built instance holds the Application taken from YHSDK. init must
 * run once before tracking: it sets up Firebase, then reads Adjust settings from string resources,
 * starts Adjust and forwards activity resume and pause to it. Later calls check the shared state
 * and return quietly when a platform is unavailable.
 */
package com.yh.sdk.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yh.sdk.attribution.define.AttributionPlatformType;
import com.yh.sdk.intl.core.YHSDK;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttributionImpl {
    public static final String TAG = AttributionImpl.class.getSimpleName();

    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean mAdjustEnable = false;
    private final Application mApplication;

    /**
     * Holder idiom: the instance, and with it the YHSDK application lookup in the constructor, is
     * built on the first sharedInstance call, and class initialization guarantees it is built once
     * even across threads.
     */
    private static final class InstanceHolder {
        static final AttributionImpl sInstance = new AttributionImpl();
    }

    public static AttributionImpl sharedInstance() {
        return InstanceHolder.sInstance;
    }

    private AttributionImpl() {
        // YHSDK must already hold the Application when this first runs, since every resource
        // lookup and both platform setups use it.
        mApplication = YHSDK.sharedInstance().getApplication();
    }

    void init() {
        initFirebase();
        initAdjust();
    }

    private void initFirebase() {
        try {
            // Throws ClassNotFoundException when Firebase Analytics is absent; the catch leaves
            // mFirebaseAnalytics null, which turns every Firebase call below into a no-op.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdjust() {
        try {
            Class.forName("com.adjust.sdk.AdjustConfig");
            // Set as soon as the Adjust classes load, before the token is looked up, so it marks
            // class presence rather than a completed Adjust start.
            mAdjustEnable = true;

            int resId = mApplication.getResources().getIdentifier(
                    "yh_adjust_app_token", "string", mApplication.getPackageName());
            // getIdentifier returns 0 when the app defines no yh_adjust_app_token string; Adjust
            // is then not started and no lifecycle callbacks are registered.
            if (resId == 0)
                return;
            String adjustAppToken = mApplication.getString(resId);
            AdjustConfig config = new AdjustConfig(mApplication, adjustAppToken, getAdjustEnvironment());
            config.setSendInBackground(true);
            config.setLogLevel(LogLevel.WARN);
            String adjustDefaultTracker = getAdjustDefaultTracker();
            if (!TextUtils.isEmpty(adjustDefaultTracker)) {
                config.setDefaultTracker(adjustDefaultTracker);
            }
            Adjust.onCreate(config);
            Adjust.getGoogleAdId(mApplication, googleAdId -> Log.d(TAG, "initAdjust googleAdId: " + googleAdId));

            // Registered only after Adjust.onCreate; forwards each later activity resume and pause
            // to Adjust.
            mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    Adjust.onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    super.onActivityPaused(activity);
                    Adjust.onPause();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getAdjustDefaultTracker() {
        String value = null;
        int resId = mApplication.getResources().getIdentifier(
                "yh_adjust_default_tracker", "string", mApplication.getPackageName());
        try {
            // With no such resource resId is 0 and getString throws NotFoundException, so null is
            // returned and initAdjust sets no default tracker.
            value = mApplication.getString(resId);
        } catch (Resources.NotFoundException e) {
            // don't care
        }
        return value;
    }

    private String getAdjustEnvironment() {
        String value = AdjustConfig.ENVIRONMENT_PRODUCTION;
        int resId = mApplication.getResources().getIdentifier(
                "yh_adjust_environment", "string", mApplication.getPackageName());
        try {
            // Only the value sandbox, in any case, selects sandbox: SandBox gives sandbox, while
            // test or a missing resource keeps production.
            value = mApplication.getString(resId).equalsIgnoreCase("sandbox") ?
                    AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        } catch (Resources.NotFoundException e) {
            // don't care
        }
        return value;
    }

    // target: 1 = Firebase, 2 = Adjust
    public void logEvent(int target, String eventName, JSONObject jsonObject) {
        // Any other target value matches no case and the event is dropped.
        switch (target) {
            case AttributionPlatformType.Firebase:
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent(eventName, jsonObjectToBundle(jsonObject));
                }
                break;
            case AttributionPlatformType.Adjust:
                if (!mAdjustEnable)
                    return;

                AdjustEvent adjustEvent = new AdjustEvent(eventName);
                if (jsonObject != null) {
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each top-level key becomes a callback parameter with its value as text,
                        // so {"level":5} adds level with value 5.
                        adjustEvent.addCallbackParameter(key, jsonObject.optString(key));
                    }
                }
                Adjust.trackEvent(adjustEvent);
                break;

        }
    }

    /**
     * Copies top-level keys into a Bundle by runtime type: Boolean, Integer, Double and String
     * keep their type, nested objects and arrays become their JSON text, and any other type, such
     * as a Long from a large number or JSONObject.NULL, is left out. A null input gives a null
     * Bundle.
     */
    private Bundle jsonObjectToBundle(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            if (value == null) {
                bundle.putString(key, null);
                continue;
            }


            if (value instanceof Boolean) {
                bundle.putBoolean(key, (boolean) value);
                continue;
            }

            if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
                continue;
            }

            if (value instanceof Double) {
                bundle.putDouble(key, (double) value);
                continue;
            }

            if (value instanceof String) {
                bundle.putString(key, (String) value);
                continue;
            }

            if (value instanceof JSONObject) {
                bundle.putString(key, value.toString());
                continue;
            }

            if (value instanceof JSONArray) {
                bundle.putString(key, value.toString());
            }

        }

        return bundle;
    }

    public void setUserId(String userId) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserId(userId);
        }
    }

    public void setUserProperty(String name, String value) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(name, value);
        }
    }

    public void setCurrentScreen(String screenName, String screenClassOverride) {
        if (mFirebaseAnalytics != null) {
            // The screen is attached to whichever activity YHSDK currently reports.
            mFirebaseAnalytics.setCurrentScreen(
                    YHSDK.sharedInstance().getActivity(),
                    screenName, screenClassOverride);
        }
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setSessionTimeoutDuration(milliseconds);
        }
    }

    public void setRevenue(String token, double revenue, final String currency, String orderId) {
        if (!mAdjustEnable)
            return;

        AdjustEvent adjustEvent = new AdjustEvent(token);
        // The order id is attached only when non-empty; revenue and currency are always set, and
        // the token names the Adjust event.
        if (!TextUtils.isEmpty(orderId)) {
            adjustEvent.setOrderId(orderId);
        }
        adjustEvent.setRevenue(revenue, currency);

        Adjust.trackEvent(adjustEvent);
    }

    public void setPushToken(String token) {
        if (!mAdjustEnable)
            return;

        Adjust.setPushToken(token, mApplication);
    }
}
