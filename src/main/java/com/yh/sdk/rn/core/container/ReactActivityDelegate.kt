/*
 * Adapts React Native's activity delegate so the page always runs on the shared YHReactNative host
 * and renders into a YHReactRootView tagged with the caller's requestId. Launch options come only
 * from setLaunchOptions, so they must be set before the app loads, since getLaunchOptions is read
 * at load time and otherwise returns null.
 */
package com.yh.sdk.rn.core.container

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactRootView
import com.yh.sdk.rn.core.YHReactNative

@Deprecated(message = "跟随YHReactActivity过时")
class ReactActivityDelegate(activity: Activity, mainComponentName : String?, private val requestId: String?) : com.facebook.react.ReactActivityDelegate(activity, mainComponentName) {
    private var launchOptions: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun loadApp(appKey: String?) {
        super.loadApp(appKey)
    }

    override fun onPause() {
        // The hasInstance check keeps a pause from making the host build a React instance just to
        // pause it; super.onPause is not called, so nothing else runs here.
        if(reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onHostPause()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getContext(): Context {
        return super.getContext()
    }

    override fun getPlainActivity(): Activity {
        return super.getPlainActivity()
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return YHReactNative.reactNativeHost
    }

    fun setLaunchOptions(bundle: Bundle) {
        this.launchOptions = bundle;
    }

    override fun getLaunchOptions(): Bundle? {
        return launchOptions
    }

    /**
     * The framework mounts the app into this view, which carries this delegate's requestId.
     */
    override fun createRootView(): ReactRootView {
        val yhReactRootView = YHReactRootView(context)
        yhReactRootView.requestId = requestId
        return yhReactRootView
    }
}
