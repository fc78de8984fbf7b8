// Stand-in for React Native's ReactRootView: a FrameLayout that, once the React context exists,
// runs its application through AppRegistry.runApplication(moduleName, {initialProps}); unmounting
// detaches it and calls onUnMounted.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.appregistry.AppRegistry;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        // Unlike React Native, which starts creating the context here if it has not begun, this
        // stub only attaches the view and waits.
        reactInstanceManager.attachRootView(this);
    }

    void runApplication(ReactContext context) {
        WritableMap appParams = Arguments.createMap();
        appParams.putMap("initialProps", Arguments.fromBundle(mAppProperties));
        context.getJSModule(AppRegistry.class).runApplication(mJSModuleName, appParams);
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
            onUnMounted();
        }
    }

    protected void onUnMounted() {
    }
}
