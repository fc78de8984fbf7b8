/*
 * Hooks the React Native layer into the host SDK's plugin lifecycle: app creation sets up
 * YHReactNative, each activity creation clears the camera capture cache, and the back key goes to
 * YHReactFragment.
 */
package com.yh.sdk.rn.core

import android.app.Activity
import android.app.Application
import android.view.KeyEvent
import com.yh.sdk.intl.adapter.PluginAdapter
import com.yh.sdk.intl.constant.PluginType
import com.yh.sdk.rn.core.container.YHReactFragment
import com.yh.sdk.rn.core.utils.CameraCaptureUtils

class ReactNativePlugin : PluginAdapter() {

    override fun getPluginType(): PluginType {
        return PluginType.REACTNATIVE
    }

    override fun onAppCreate(application: Application) {
        super.onAppCreate(application)
        YHReactNative.onAppCreate(application)
    }

    override fun onCreate(context: Activity?) {
        super.onCreate(context)
        CameraCaptureUtils.clearCaptureCache()
    }

    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent): Boolean {
        // 返回键监听
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment's answer is returned as is; all other keys give false.
            return YHReactFragment.onBackPressed(activity)
        }
        return false
    }
}
