/*
 * Static facade that forwards application and activity lifecycle events, activity results, key
 * presses and initialisation to the shared YHSDK instance, adding no logic of its own. The host
 * calls each method from the matching Application or Activity callback. onKeyDown passes back the
 * SDK's boolean so the activity can report whether the key was handled.
 */
package com.yh.sdk.intl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.yh.sdk.intl.bean.InitOptions;
import com.yh.sdk.intl.core.YHSDK;

public class YHPlatform {

    public static void onAppCreate(Application application) {
        YHSDK.sharedInstance().onAppCreate(application);
    }

    public static void onCreate(Activity activity) {
        YHSDK.sharedInstance().onCreate(activity);
    }

    public static void onStart() {
        YHSDK.sharedInstance().onStart();
    }

    public static void onResume() {
        YHSDK.sharedInstance().onResume();
    }

    public static void onPause() {
        YHSDK.sharedInstance().onPause();
    }

    public static void onStop() {
        YHSDK.sharedInstance().onStop();
    }

    public static void onDestroy() {
        YHSDK.sharedInstance().onDestroy();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        YHSDK.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static boolean onKeyDown(final Activity activity, int keyCode, KeyEvent event) {
        return YHSDK.sharedInstance().onKeyDown(activity, keyCode, event);
    }

    /**
     * Entry point that UnityWrapper.init calls after building its InitOptions.
     */
    public static void init(InitOptions initOptions) {
        YHSDK.sharedInstance().init(initOptions);
    }

}
