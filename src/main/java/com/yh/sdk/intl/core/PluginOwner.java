/*
 * Passes the host's lifecycle calls on to the shared PluginManager. onAppCreate fetches the
 * manager, loads the plugins and subscribes the manager to application memory and configuration
 * callbacks; every later method forwards to it. onAppCreate must run first, since it is what sets
 * mPluginManager.
 */
package com.yh.sdk.intl.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.interfaze.ILifecycle;
import com.yh.sdk.intl.interfaze.IPlugin;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.manager.AnalyticsManager;

/**
 * plugin owner: merge lifecycle to plugin(call plugin's lifecycle method)
 *
 */
class PluginOwner implements ILifecycle, Initializable {

    private PluginManager mPluginManager;

    @Override
    public void onAppCreate(Application application) {
        mPluginManager = PluginManager.getInstance();
        mPluginManager.onAppCreate(application);
        // Registered on the application, so memory and configuration events reach plugins without
        // the host forwarding them.
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                mPluginManager.onTrimMemory(level);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                mPluginManager.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
                mPluginManager.onLowMemory();
            }
        });
    }

    @Override
    public void init() {
        mPluginManager.init();
    }

    @Override
    public void onCreate(Activity activity) {
        mPluginManager.onCreate(activity);
    }

    @Override
    public void onStart() {
        mPluginManager.onStart();
    }

    @Override
    public void onResume() {
        mPluginManager.onResume();
    }

    @Override
    public void onPause() {
        mPluginManager.onPause();
    }

    @Override
    public void onStop() {
        mPluginManager.onStop();
    }

    @Override
    public void onDestroy() {
        mPluginManager.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPluginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Key events go only to the REACTNATIVE plugin, and its answer is returned; the null check
        // covers that type having been unregistered.
        IPlugin plugin = mPluginManager.getPlugin(PluginType.REACTNATIVE);
        if (plugin != null) {
            return plugin.onKeyDown(activity, keyCode, event);
        }
        return false;
    }

    /**
     * Goes through requireManager, so callers get a do-nothing proxy rather than null when no
     * analytics manager is registered.
     */
    @Deprecated
    public AnalyticsManager getAnalyticsManager() {
        return mPluginManager.requireManager(AnalyticsManager.class, PluginType.ANALYTICS);
    }

    /**
     * Unlike requireManager, this returns null when no manager is stored for the key.
     */
    public <T> T getManager(PluginType key) {
        return mPluginManager.getManager(key);
    }

    public <T> T requireManager(Class<T> clazz, PluginType key) {
        return mPluginManager.requireManager(clazz, key);
    }

}
