/*
 * Handles the exitApp call of the YHNavigate bridge module by passing the SDK's top activity and
 * the optional request id to YHReactFragment.finish.
 */
package com.yh.sdk.rn.core.module

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.yh.sdk.common.util.UiThreadUtils
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.rn.core.container.YHReactFragment
import com.yh.sdk.rn.core.utils.RNCoreLogUtils

@ReactModule(name = YHNavigateModule.NAME)
internal class YHNavigateModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun exitApp(requestId: String?) {
        RNCoreLogUtils.rnInvokeDebug("exitApp")
        // Bridge methods are not called on the main thread, so the activity lookup and finish are
        // posted to the UI thread.
        UiThreadUtils.runOnUiThread {
            val act: Activity = YHSDK.sharedInstance().getTopActivity()
            YHReactFragment.finish(act, requestId)
        }
    }

    companion object {
        const val NAME = "YHNavigate"
    }
}
