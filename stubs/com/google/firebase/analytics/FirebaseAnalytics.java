// Stand-in for Firebase Analytics' FirebaseAnalytics (analytics/attribution service): records what
// it is given, sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One process-wide instance regardless of context; calls fill public fields, keeping every logged
 * event in order but only the latest user id, screen and timeout.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    /** Logged events: {name, params Bundle (may be null)}. */
    public final List<Object[]> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;
    /** {activity, screenName, screenClassOverride} of the last setCurrentScreen. */
    public Object[] currentScreen;
    public long sessionTimeoutMillis = -1;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = new Object[]{activity, screenName, screenClassOverride};
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        sessionTimeoutMillis = milliseconds;
    }
}
