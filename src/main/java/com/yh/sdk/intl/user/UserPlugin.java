/*
 * Registers the user module with the SDK plugin framework as the USER plugin type. init prepares
 * the module's preferences before initializing the ManagerRegistry, and getManager hands out the
 * manager registered as "UserManager"; the lifecycle and activity-result hooks do nothing.
 */
package com.yh.sdk.intl.user;

import android.app.Activity;
import android.content.Intent;

import com.yh.sdk.intl.adapter.PluginAdapter;
import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.user.manager.ManagerRegistry;
import com.yh.sdk.intl.user.util.SpUtils;

public class UserPlugin extends PluginAdapter {

    @Override
    public PluginType getPluginType() {
        return PluginType.USER;
    }

    @Override
    public Object getManager() {
        return ManagerRegistry.getManager("UserManager");
    }

    @Override
    public void init() {
        // The returned init options are not used.
        YHSDK.sharedInstance().getInitOptions();
        SpUtils.init();
        ManagerRegistry.getInstance().init();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
