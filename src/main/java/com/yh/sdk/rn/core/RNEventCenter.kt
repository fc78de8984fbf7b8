/*
 * Names the events sent to JavaScript and emits them through the current React context's
 * RCTNativeAppEventEmitter.
 */
package com.yh.sdk.rn.core

import com.facebook.react.modules.core.RCTNativeAppEventEmitter

internal object RNEventCenter {

    /** 宿主App收到切换语言的消息 */
    internal const val SET_LOCAL = "YHSetLocale"

    /** 宿主App发来的消息 */
    internal const val RECEIVE_HOST_MESSAGE = "YHOnReceiveHostMessage"

    fun sendEvent(eventName: String, data: Any?) {
        // hasInstance checks without building a manager, which reading reactInstanceManager would
        // do; with no instance or no context yet, the event is dropped.
        if (YHReactNative.reactNativeHost.hasInstance()) {
            YHReactNative.reactNativeHost.reactInstanceManager
                .currentReactContext?.getJSModule(RCTNativeAppEventEmitter::class.java)?.emit(eventName, data)
        }
    }
}
