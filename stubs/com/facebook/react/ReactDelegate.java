// Stand-in for React Native's ReactDelegate: owns one root view for an activity or fragment and
// starts the application on it.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactDelegate {
    private final Activity mActivity;
    private final ReactNativeHost mReactNativeHost;
    private final String mMainComponentName;
    private final Bundle mLaunchOptions;
    private ReactRootView mReactRootView;

    public ReactDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey,
            Bundle launchOptions) {
        mActivity = activity;
        mReactNativeHost = reactNativeHost;
        mMainComponentName = appKey;
        mLaunchOptions = launchOptions;
    }

    /**
     * Empty here; React Native's delegate forwards resume and pause to the instance manager when
     * the host has an instance.
     */
    public void onHostResume() {
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
    }

    public boolean onBackPressed() {
        if (mReactNativeHost.hasInstance()) {
            mReactNativeHost.getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    /** No module of this app listens for activity results through React Native. */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            boolean shouldForwardToReactInstance) {
    }

    public void loadApp() {
        mReactRootView = createRootView();
        mReactRootView.startReactApplication(mReactNativeHost.getReactInstanceManager(),
                mMainComponentName, mLaunchOptions);
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }
}
