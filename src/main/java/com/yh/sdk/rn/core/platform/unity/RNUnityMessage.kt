/*
 * Packs React Native results into strings and forwards them to Unity through
 * UnityWrapper.sendMessage, using one Unity-side handler name for each kind of message. Callback
 * ids arrive with the UNITY- prefix that RNUnityWrapper adds, and they are stripped back to the id
 * Unity first supplied before sending.
 */
package com.yh.sdk.rn.core.platform.unity

import com.yh.sdk.intl.UnityWrapper
import org.json.JSONObject

/**
 * @description java传递消息给Unity
 */
object RNUnityMessage {

    private const val CALLBACK_ID = "callbackId"
    private const val KEEP_ALIVE = "keepAlive"
    private const val DATA = "data"
    @JvmStatic
    fun sendMessageToUnity(data: String) {
        UnityWrapper.sendMessage("OnReceiveRNMessage", data)
    }

    @JvmStatic
    fun onInvokeMethodCallback(callbackId: String, keepAlive: Boolean, data: String) {
        val jsonObj = JSONObject()
        // substringAfter keeps the text after the first UNITY-, so UNITY-42 becomes 42; an id
        // without the prefix is passed on whole.
        jsonObj.put("callbackId", callbackId.substringAfter("UNITY-"))
        jsonObj.put("keepAlive", keepAlive)
        jsonObj.put("data", data)
        UnityWrapper.sendMessage("OnInvokeMethodCallback", jsonObj.toString())
    }

    @JvmStatic
    fun onOpenPageCallback(callbackId: String, data: String) {
        val jsonObj = JSONObject()
        jsonObj.put("callbackId", callbackId.substringAfter("UNITY-"))
        jsonObj.put("data", data)
        UnityWrapper.sendMessage("OnOpenPageCallback", jsonObj.toString())
    }

    @JvmStatic
    fun onRemoveRNCallback(callbackId: String) {
        UnityWrapper.sendMessage("OnRemoveRNCallback", callbackId.substringAfter("UNITY-"))
    }

    @JvmStatic
    fun updateRNBundleCallback(code: Int) {
        val jsonObj = JSONObject()
        jsonObj.put("code", code)
        UnityWrapper.sendMessage("OnUpdateRNBundleCallback", jsonObj.toString())
    }
}
