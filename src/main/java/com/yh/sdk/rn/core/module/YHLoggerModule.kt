/*
 * Forwards JavaScript log calls to the native logger as the YHLogger bridge module. Each level
 * converts the ReadableArray of message parts to JSON through ArgumentsUtils and passes its string
 * form to the matching RNCoreLogUtils.Log call; the string is null when the conversion returns
 * null. Info, warn and error also map the numeric type through LogTransformUtils.logPresetType.
 * Every call goes through tryCatch, so a failure is printed instead of being thrown back across
 * the bridge.
 */
package com.yh.sdk.rn.core.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.yh.sdk.common.log.LogTransformUtils
import com.yh.sdk.rn.core.utils.ArgumentsUtils
import com.yh.sdk.rn.core.utils.RNCoreLogUtils

@ReactModule(name = YHLoggerModule.NAME)
internal class YHLoggerModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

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
    fun debug(eventName: String, message: ReadableArray?) = tryCatch {
        val args = ArgumentsUtils.readableArrayToJson(message)
        RNCoreLogUtils.Log.d(eventName, args?.toString())
    }

    @ReactMethod
    fun info(eventName: String, message: ReadableArray?, type: Int?) = tryCatch {
        val args = ArgumentsUtils.readableArrayToJson(message)
        RNCoreLogUtils.Log.i(eventName, args?.toString(), LogTransformUtils.logPresetType(type))
    }

    @ReactMethod
    fun warn(eventName: String, message: ReadableArray?, type: Int?) = tryCatch {
        val args = ArgumentsUtils.readableArrayToJson(message)
        RNCoreLogUtils.Log.w(eventName, args?.toString(), LogTransformUtils.logPresetType(type))
    }

    @ReactMethod
    fun error(eventName: String, message: ReadableArray?, type: Int?) = tryCatch {
        val args = ArgumentsUtils.readableArrayToJson(message)
        RNCoreLogUtils.Log.e(eventName, args?.toString(), LogTransformUtils.logPresetType(type))
    }

    /**
     * runCatching catches every Throwable, Errors included, and printStackTrace writes it to
     * standard error, so callers always get Unit.
     */
    private fun tryCatch(fn: () -> Unit) {
        runCatching(fn).onFailure { it.printStackTrace() }
    }

    companion object {
        const val NAME = "YHLogger"
        const val VERSION = 1
    }
}
