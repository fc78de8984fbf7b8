/*
 * The example game's activity hands every lifecycle, permission, activity-result and key callback
 * to YHPlatform, each time after the superclass has run. In onCreate it first registers itself
 * with the SDK and then initialises the SDK with a fixed app id, app key and locale, plus the
 * backend addresses taken from the intent. The tests start the SDK through this activity.
 */
package com.yh.sdk.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.yh.sdk.intl.YHPlatform;
import com.yh.sdk.intl.bean.InitOptions;

/**
 * The example host's game activity: hands its lifecycle to the SDK and initialises it. The
 * intent extra "urlsJson" gives the backends' addresses.
 */
public class ExampleGameActivity extends FragmentActivity {
    /**
     * GmbTestSupport passes this id and APP_KEY to UnityWrapper.init as well, so the Unity path
     * and the platform path share one identity.
     */
    public static final String APP_ID = "example-app";
    /** Base64 of the example app key "example-app-key". */
    public static final String APP_KEY = "ZXwzuTKjUJ4rwAAfl8A4";
    public static final String EXTRA_URLS_JSON = "urlsJson";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YHPlatform.onCreate(this);
        // This is null when the activity is launched without the extra; "{}" is then passed, a
        // JSON object that holds no backend address.
        String urlsJson = getIntent().getStringExtra(EXTRA_URLS_JSON);
        YHPlatform.init(new InitOptions.Builder()
                .appId(APP_ID)
                .appKey(APP_KEY)
                .locale("en_US")
                .urlsJson(urlsJson == null ? "{}" : urlsJson)
                .build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        YHPlatform.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YHPlatform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YHPlatform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YHPlatform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YHPlatform.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YHPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YHPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees the key first; because of the short-circuit, default handling such as
        // back-press only runs when the SDK returns false.
        return YHPlatform.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
