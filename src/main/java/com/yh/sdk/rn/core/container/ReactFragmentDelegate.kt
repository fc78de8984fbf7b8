/*
 * Hosts a React Native app inside YHReactFragment, handing the constructor's host and launch
 * options to ReactDelegate for loading, while resume and pause go to the shared YHReactNative
 * host. createRootView yields a transparent YHReactRootView carrying requestId, and on resume the
 * fragment is passed as the back-button handler.
 */
package com.yh.sdk.rn.core.container

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactRootView
import com.yh.sdk.rn.core.YHReactNative

class ReactFragmentDelegate(
    private val fragment: YHReactFragment,
    private val activity: FragmentActivity,
    reactNativeHost: ReactNativeHost,
    appKey: String?,
    launchOptions: Bundle?,
    private val requestId: String?
) : ReactDelegate(
    activity, reactNativeHost, appKey, launchOptions
) {

    override fun createRootView(): ReactRootView {
        val reactRootView = YHReactRootView(activity)
        reactRootView.requestId = requestId
        // A transparent background lets whatever lies beneath the fragment show through wherever
        // the React content draws nothing.
        reactRootView.setBackgroundColor(Color.TRANSPARENT)
        return reactRootView
    }

    override fun onHostResume() {
        // Forwarding only when an instance exists keeps a resume or pause from forcing the host to
        // create one.
        if(getReactNativeHost().hasInstance()) {
            getReactNativeHost().reactInstanceManager.onHostResume(activity, fragment)
        }
    }

    override fun onHostPause() {
        if(getReactNativeHost().hasInstance()) {
            getReactNativeHost().reactInstanceManager.onHostPause()
        }
    }

    override fun onHostDestroy() {
        super.onHostDestroy()
    }

    private fun getReactNativeHost(): ReactNativeHost {
        return YHReactNative.reactNativeHost
    }

}
