/*
 * Bridges a shared WebSocketManager to React Native JavaScript. Each addMessageListener call
 * registers a native listener for a module and returns a unique event name, and matching messages
 * are emitted under that name as WritableMaps through RCTDeviceEventEmitter. A map from event
 * names to module and listener pairs lets removeMessageListener and bridge teardown unregister
 * exactly the listeners that were added.
 */
package com.yh.sdk.rn.core.module

import android.text.TextUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yh.sdk.intl.websocket.WebSocketManager
import com.yh.sdk.rn.core.utils.ArgumentsUtils
import com.yh.sdk.rn.core.utils.RNCoreLogUtils
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicLong

@ReactModule(name = YHWebSocketModule.NAME)
class YHWebSocketModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    companion object {
        const val NAME = "YHWebSocket"
    }

    /**
     * Keyed by the generated event name, it keeps the module string with each listener because
     * WebSocketManager.removeMessageListener needs both.
     */
    private val mEventCallback = LinkedHashMap<String, Pair<String, WebSocketManager.MessageListener>>()

    /**
     * Source of the numeric suffix; it starts at 0, so the first name is YHWebSocketEvent1.
     */
    private val count = AtomicLong()

    @ReactMethod
    fun addMessageListener(module: String, event: String?, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("addMessageListener")
        val id = count.incrementAndGet()
        val subscribeEventName = "YHWebSocketEvent$id"

        // A null or empty event forwards every message for the module; otherwise only equal event
        // names pass, e.g. event "chat" passes "chat" but drops "notice".
        val listener = WebSocketManager.MessageListener { typeName, eventName, jsonObject: JSONObject? ->
            if (TextUtils.isEmpty(event)) {
                sendEvent(subscribeEventName, ArgumentsUtils.jsonToWritableMap(jsonObject))
            } else if (event == eventName) {
                sendEvent(subscribeEventName, ArgumentsUtils.jsonToWritableMap(jsonObject))
            }
        }
        mEventCallback[subscribeEventName] = Pair(module, listener)
        WebSocketManager.sharedInstance().addMessageListener(module, listener)
        // JS subscribes to this returned name and later passes it to removeMessageListener.
        promise.resolve(subscribeEventName)
    }

    @ReactMethod
    fun removeMessageListener(subscribeEventName: String) {
        RNCoreLogUtils.rnInvokeDebug("removeMessageListener")
        // Unknown or already removed names are ignored, so a second removal does nothing.
        mEventCallback.remove(subscribeEventName)?.let {
            WebSocketManager.sharedInstance().removeMessageListener(it.first, it.second)
        }
    }

    override fun getName(): String {
        return NAME
    }

    private fun sendEvent(eventName: String, data: Any?) {
        reactApplicationContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, data)
    }

    /**
     * Unregisters every remaining listener when the bridge is torn down, so no message keeps
     * emitting to that context.
     */
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        clearMessageListener()
    }

    private fun clearMessageListener() {
        mEventCallback.forEach {
            WebSocketManager.sharedInstance().removeMessageListener(it.value.first, it.value.second)
        }
        mEventCallback.clear()
    }
}
