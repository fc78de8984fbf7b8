/*
 * Exposes analytics tracking to JavaScript as the YHAnalytics bridge module. Each tracking call
 * turns the optional property map into a HashMap, maps the numeric type through
 * LogTransformUtils.logPresetType and forwards the event to the manager from
 * AnalyticsManager.impl(). When impl() returns null, the event is dropped without error.
 */
package com.yh.sdk.rn.core.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.yh.sdk.common.log.LogTransformUtils
import com.yh.sdk.intl.manager.AnalyticsManager
import com.yh.sdk.rn.core.utils.RNCoreLogUtils

@ReactModule(name = YHAnalyticsModule.NAME)
internal class YHAnalyticsModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    /**
     * Publishes VERSION to JavaScript under the moduleVersion key.
     */
    override fun getConstants(): MutableMap<String, Any> {
        RNCoreLogUtils.rnInvokeDebug("$NAME.getConstants")
        return HashMap<String, Any>().apply {
            put(CONSTANTS_MODULE_VERSION, VERSION)
        }
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun track(eventName: String, properties: ReadableMap?, type: Int?) {
        // A null map becomes an empty one, and any Throwable from toHashMap is swallowed, so the
        // event is still recorded with no properties.
        val props = try {
            properties?.toHashMap() ?: mutableMapOf()
        } catch (_: Throwable) {
            mutableMapOf()
        }
        getAnalyticsManager()?.track(eventName, props, LogTransformUtils.logPresetType(type))
    }

    @ReactMethod
    fun trackImmediately(eventName: String, properties: ReadableMap?, type: Int?) {
        // Converts properties the same way as track, but calls trackImmediately on the manager.
        val props = try {
            properties?.toHashMap() ?: mutableMapOf()
        } catch (_: Throwable) {
            mutableMapOf()
        }
        getAnalyticsManager()?.trackImmediately(eventName, props, LogTransformUtils.logPresetType(type))
    }

    private fun getAnalyticsManager(): AnalyticsManager? {
        return AnalyticsManager.impl()
    }

    companion object {
        const val NAME = "YHAnalytics"
        const val VERSION = 1
    }
}
