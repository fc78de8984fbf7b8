/*
 * When the React root view unmounts, it releases the callback registered for its requestId,
 * choosing the Unity or native SDK registry by the id's prefix; other ids are left alone.
 */
package com.yh.sdk.rn.core.container

import android.content.Context
import com.facebook.react.ReactRootView
import com.yh.sdk.rn.core.platform.sdk.RNSdkWrapper
import com.yh.sdk.rn.core.platform.unity.RNUnityMessage

class YHReactRootView(context: Context) : ReactRootView(context) {
    var requestId: String? = null

    override fun onUnMounted() {
        super.onUnMounted()
        requestId?.let { id ->
            if (id.startsWith("UNITY-")) {
                RNUnityMessage.onRemoveRNCallback(id)
            } else if (id.startsWith("NATIVE-")) {
                RNSdkWrapper.onRemoveRNCallback(id)
            }
        }
    }
}
