/*
 * Lets SDK code call React Native module methods and open React Native pages, then routes each
 * result back to the caller's lambda. Every request gets a callback id made from the NATIVE-
 * prefix, a kind tag and a counter that both entry points share. If a lambda is given, it is
 * stored under that id in rnCallbackMap. The two handlers look up the id and run the stored
 * lambda. Entries leave the map through onRemoveRNCallback, a method result that is not
 * keep-alive, or clearRNCallback.
 */
package com.yh.sdk.rn.core.platform.sdk

import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.rn.core.YHReactNative
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

/**
 * @description 封装RN调用能力提供给SDK使用
 */
internal object RNSdkWrapper {

    private val callbackCounter = AtomicLong()

    private val rnCallbackMap = mutableMapOf<String, (String) -> Unit>()

    private const val INVOKE_METHOD_CALLBACK = "invokeMethodCallback"

    private const val OPEN_RN_PAGE_CALLBACK = "openPageCallback"

    const val NATIVE_CALLBACK_PREFIX = "NATIVE-"

    /**
     * 调用RN模块
     * @param moduleName    RN模块名称
     * @param methodName    模块方法名称
     * @param props         模块参数
     * @param callbackFn    模块方法回调
     */
    @JvmStatic
    @JvmOverloads
    fun invokeRNMethod(
        moduleName: String,
        methodName: String,
        props: JSONObject? = null,
        callbackFn: ((String) -> Unit)? = null,
    ) {
        // Ids look like NATIVE-invokeMethodCallback1. The counter is incremented before use, so
        // the first id ends in 1, and because openRNPage uses the same counter, each call gets a
        // higher number than the one before.
        val callbackId = NATIVE_CALLBACK_PREFIX + INVOKE_METHOD_CALLBACK + callbackCounter.incrementAndGet()
        // Without a callback nothing is stored, but the id is still sent, so replies for it find
        // no entry and are dropped.
        callbackFn?.let { rnCallbackMap[callbackId] = it }
        YHReactNative.invokeRNMethod(
            moduleName = moduleName,
            methodName = methodName,
            requestId = callbackId,
            props = props?.toString()
        )
    }

    /**
     * 启动RN页面容器
     * @param moduleName    RN模块名称
     * @param pageName      RN页面名称
     * @param props         模块参数
     * @param callbackFn    RN页面退出回调
     */
    @JvmStatic
    @JvmOverloads
    fun openRNPage(
        moduleName: String,
        pageName: String,
        props: JSONObject? = null,
        callbackFn: ((String) -> Unit)? = null,
    ) {
        val callbackId = NATIVE_CALLBACK_PREFIX + OPEN_RN_PAGE_CALLBACK + callbackCounter.incrementAndGet()
        callbackFn?.let { rnCallbackMap[callbackId] = it }
        val topActivity = YHSDK.sharedInstance().topActivity
        YHReactNative.openRNPage(
            context = topActivity,
            moduleName = moduleName,
            pageName = pageName,
            requestId = callbackId,
            props = props?.toString()
        )
    }


    /**
     * 处理回调方法
     */
    @JvmStatic
    internal fun onInvokeMethodCallback(callbackId: String, keepAlive: Boolean, data: String) {
        rnCallbackMap[callbackId]?.invoke(data)
        // When keepAlive is true the lambda stays registered, so the same id can deliver several
        // results.
        if (!keepAlive) {
            onRemoveRNCallback(callbackId)
        }
    }

    @JvmStatic
    internal fun onOpenPageCallback(callbackId: String, data: String) {
        // Page callbacks leave the entry in place; it stays until onRemoveRNCallback or
        // clearRNCallback removes it.
        rnCallbackMap[callbackId]?.invoke(data)
    }

    /**
     * 清除当前回调Id
     * @param callbackId    回调id
     */
    @JvmStatic
    internal fun onRemoveRNCallback(callbackId: String) {
        rnCallbackMap.remove(callbackId)
    }

    /**
     * 清除全部回调Id
     */
    @JvmStatic
    internal fun clearRNCallback() {
        rnCallbackMap.clear()
    }
}
