/*
 * Developer entry point driven by the URI that opened it. onCreate fills a table of
 * query-parameter handlers, then parseScheme applies each matching parameter and runs
 * host-specific setup for "webview" or "reactnative". Finally it relaunches the app's own launch
 * activity and finishes. Settings reach private members of other classes through reflection, and
 * failures appear as a toast instead of being thrown.
 */
package com.yh.sdk.intl.dev;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.yh.sdk.common.callback.Consumer;
import com.yh.sdk.common.log.LogTransformUtils;
import com.yh.sdk.intl.log.BaseLogAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DevSchemeActivity extends Activity {

    /**
     * Maps a query parameter name to the action that receives its value; the only entry is
     * logLevel.
     */
    private final Map<String, Consumer<String>> commonSettings = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before parseScheme, which reads this table.
        initCommonSettings();
        parseScheme();
    }

    private void initCommonSettings() {
        commonSettings.put("logLevel", this::logLevel);
    }

    private void parseScheme() {
        Uri uri = getIntent().getData();
        Set<String> paramNames = uri.getQueryParameterNames();

        for (String commonSetting : commonSettings.keySet()) {
            if (paramNames.contains(commonSetting)) {
                Consumer<String> commonConsumer = commonSettings.get(commonSetting);
                if (null != commonConsumer) {
                    // The raw parameter value is passed through unchanged; converting it is up to
                    // the consumer.
                    commonConsumer.accept(uri.getQueryParameter(commonSetting));
                }
            }
        }

        // String.valueOf turns a missing host into the text "null", so the switch never gets a
        // null and falls to default.
        switch (String.valueOf(uri.getHost())) {
            case "webview":
                webViewDev();
                break;
            case "reactnative":
                reactNativeDev(uri);
                break;
            default:
        }

        startLaunchIntent();
    }

    private void logLevel(String level) {
        try {
            // sLevel 为私有静态字段，只能通过反射修改
            Field levelField = BaseLogAdapter.class.getDeclaredField("sLevel");
            levelField.setAccessible(true);
            // The field is static, so passing null as the target is valid. Because
            // BaseLogAdapter.isLoggable compares against sLevel, the new value becomes the
            // threshold for every adapter that relies on that check.
            levelField.setInt(null, LogTransformUtils.logLevel(level));
        } catch (Throwable throwable) {
            Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void webViewDev() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    private void reactNativeDev(Uri uri) {
        try {
            // The two parameters are handled one after the other, but a failure in the host step
            // skips the configUrl step because both share one catch.
            if (null != uri.getQueryParameter("host")) {
                String host = uri.getQueryParameter("host");
                // The class and its static methods are looked up by name, so the app builds
                // without that module; if it is absent, the exception is caught and shown as a
                // toast.
                Class<?> devReactNativeDev = Class.forName("com.yh.sdk.rn.core.dev.YHReactNativeDev");
                Method metroDevMethod = devReactNativeDev.getDeclaredMethod("metroDev", String.class);
                metroDevMethod.setAccessible(true);
                metroDevMethod.invoke(null, host);
            }

            if (null != uri.getQueryParameter("configUrl")) {
                String configUrl = uri.getQueryParameter("configUrl");
                Class<?> devReactNativeDev = Class.forName("com.yh.sdk.rn.core.dev.YHReactNativeDev");
                Method bundleInfoDevMethod = devReactNativeDev.getDeclaredMethod("bundleInfoDev", String.class);
                bundleInfoDevMethod.setAccessible(true);
                bundleInfoDevMethod.invoke(null, configUrl);
            }
        } catch (Throwable exception) {
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void startLaunchIntent() {
        // Hands control to the app's normal start screen and closes this activity, so it shows
        // nothing of its own.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }
}
