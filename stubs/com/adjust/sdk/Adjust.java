// Stand-in for the Adjust SDK's Adjust entry point (attribution service): records the config,
// events, push token and lifecycle calls; sends nothing.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final List<AdjustEvent> sEvents = new ArrayList<>();
    private static AdjustConfig sConfig;
    private static String sPushToken;
    private static int sResumes;
    private static int sPauses;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig config) {
        sConfig = config;
    }

    /** Answers on the main thread; with no Play services here the id is the zero id. */
    public static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGoogleAdIdRead("00000000-0000-0000-0000-000000000000"));
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        sEvents.add(event);
    }

    public static synchronized void setPushToken(String token, Context context) {
        sPushToken = token;
    }

    public static synchronized void onResume() {
        sResumes++;
    }

    public static synchronized void onPause() {
        sPauses++;
    }

    public static synchronized AdjustConfig config() {
        return sConfig;
    }

    public static synchronized List<AdjustEvent> events() {
        return new ArrayList<>(sEvents);
    }

    public static synchronized String pushToken() {
        return sPushToken;
    }

    public static synchronized int resumes() {
        return sResumes;
    }

    public static synchronized int pauses() {
        return sPauses;
    }
}
