/*
 * Entry points that Unity calls to drive the React Native layer: updating bundles, reading the
 * bundle version, starting and stopping the engine, invoking module methods, opening pages and
 * posting messages to JavaScript. Each call is logged and then handed to YHReactNative or
 * RNEventCenter. Unity's callback ids get the UNITY- prefix on the way in, and results return to
 * Unity through RNUnityMessage, which removes that prefix.
 */
package com.yh.sdk.rn.core.platform.unity

import com.google.gson.reflect.TypeToken
import com.yh.sdk.common.util.GsonUtils
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.rn.core.RNEventCenter
import com.yh.sdk.rn.core.YHReactNative
import com.yh.sdk.rn.core.utils.RNCoreLogUtils

/**
 * @description RN为unity提供调用接口
 */
object RNUnityWrapper {

    const val UNITY_CALLBACK_PREFIX = "UNITY-"

    @JvmStatic
    fun updateRNBundle(jsonArray: String) {
        RNCoreLogUtils.unityInvokeDebug("updateRNBundle")
        // Expects a JSON array of module names such as ["a","b"]. Any exception while parsing or
        // converting gives an empty list, which is still passed to updateRNBundle.
        val moduleNameList = runCatching {
            val type = TypeToken.getArray(String::class.java).type
            GsonUtils.gson().fromJson<Array<String>>(jsonArray, type).toList()
        }.getOrDefault(emptyList())
        YHReactNative.updateRNBundle(moduleNameList) { code ->
            RNUnityMessage.updateRNBundleCallback(code)
        }
    }

    @JvmStatic
    fun getRNBundleVersion(): String {
        RNCoreLogUtils.unityInvokeDebug("getRNBundleVersion")
        return YHReactNative.getRNBundleVersion()
    }

    @JvmStatic
    fun initRNEngine() {
        RNCoreLogUtils.unityInvokeDebug("initRNEngine")
        YHReactNative.initEngine()
    }

    @JvmStatic
    fun destroyRNEngine() {
        RNCoreLogUtils.unityInvokeDebug("destroyRNEngine")
        YHReactNative.destroyEngine()
    }

    @JvmStatic
    fun invokeRNMethod(moduleName: String, methodName: String, callbackId: String, props: String?) {
        RNCoreLogUtils.unityInvokeDebug("invokeRNMethod")
        // A callback id of 7 becomes UNITY-7 here.
        YHReactNative.invokeRNMethod(moduleName, methodName, UNITY_CALLBACK_PREFIX + callbackId, props)
    }

    @JvmStatic
    fun openRNPage(moduleName: String, pageName: String, callbackId: String, props: String?) {
        RNCoreLogUtils.unityInvokeDebug("openRNPage")
        val activity = YHSDK.sharedInstance().activity
        YHReactNative.openRNPage(
            context = activity,
            moduleName = moduleName,
            pageName = pageName,
            requestId = UNITY_CALLBACK_PREFIX + callbackId,
            props = props
        )
    }

    @JvmStatic
    fun sendMessageToRN(data: String?) {
        RNEventCenter.sendEvent("YHOnReceiveHostMessage", data)
    }
}
