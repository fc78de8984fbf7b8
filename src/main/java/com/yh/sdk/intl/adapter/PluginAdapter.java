/*
 * Implements IPlugin with hooks that do nothing, so a plugin can extend it and override only the
 * lifecycle callbacks it needs.
 */
package com.yh.sdk.intl.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.interfaze.IPlugin;

public class PluginAdapter implements IPlugin {
    @Override
    public PluginType getPluginType() {
        // Type and manager stay null until a subclass overrides them, as AnalyticsPlugin does.
        return null;
    }

    @Override
    public Object getManager() {
        return null;
    }

    @Override
    public void init() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAppCreate(Application app) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returns false unless a subclass overrides it.
        return false;
    }
}
