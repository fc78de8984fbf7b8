/*
 * Exposes the shared GameLogManager through JvmStatic methods that take plain strings and numbers.
 * Type codes are converted with LogTransformUtils.logPresetType before they reach the manager. The
 * batch methods parse a JSON array and feed each element through the single-entry method. The
 * Immediately variants then flush the matching store once.
 */
package com.yh.sdk.logdelivery

import com.google.gson.reflect.TypeToken
import com.yh.sdk.common.log.LogTransformUtils
import com.yh.sdk.common.util.GsonUtils
import org.json.JSONArray

object LogUnityWrapper {

    @JvmStatic
    fun registerSuperPresets(properties: String?) {
        // Null or malformed JSON gives null, which registerSuperAttribution ignores; keys
        // accumulate across calls, later values replacing earlier.
        val result = runCatching {
            val typeToken =
                TypeToken.getParameterized(MutableMap::class.java, String::class.java, Any::class.java).type
            GsonUtils.gson().fromJson<MutableMap<String, Any>>(properties, typeToken)
        }.getOrNull()
        GameLogManager.sharedInstance().registerSuperAttribution(result)
    }

    @JvmStatic
    fun setAppVersion(appVersion: String?) {
        // A null version is stored too and appears in every later record.
        GameLogManager.sharedInstance().setProperties("app_version", appVersion)
    }

    @JvmStatic
    fun setUID(uid: String?) {
        GameLogManager.sharedInstance().setProperties("uid", uid)
    }

    @JvmStatic
    fun setSourceId(sourceId: String?) {
        GameLogManager.sharedInstance().setProperties("source_id", sourceId)
    }

    @JvmStatic
    fun setMaxSize(maxSize:Int) {
        GameLogManager.sharedInstance().setMaxSize(maxSize)
    }

    @JvmStatic
    fun setTimeInterval(timeInterval:Long) {
        GameLogManager.sharedInstance().setTimeInterval(timeInterval)
    }

    @JvmStatic
    fun setMaxQPS(qps:Int) {
        GameLogManager.sharedInstance().setMaxQPS(qps)
    }

    @JvmStatic
    fun log(shortMessage:String, fullMessage:String, type:Int) {
        GameLogManager.sharedInstance().log(shortMessage,fullMessage, LogTransformUtils.logPresetType(type))
    }
    
    @JvmStatic
    fun logImmediately(shortMessage:String, fullMessage:String, type:Int) {
        GameLogManager.sharedInstance().logImmediately(shortMessage,fullMessage, LogTransformUtils.logPresetType(type))
    }

    @JvmStatic
    fun logMulti(jsonLog:String) {
        // Malformed JSON logs nothing. If an element is not an object, optJSONObject returns null
        // and the next call throws, ending the loop with earlier entries already submitted.
        runCatching {
            val multiLog = JSONArray(jsonLog)
            val count = multiLog.length()
            for (i in 0 until count) {
                val log = multiLog.optJSONObject(i)
                val shortMessage = log.optString("short_message")
                val fullMessage = log.optString("full_message")
                // Missing fields give empty messages and type 0. The type goes through this
                // object's log, so it is converted the same way as in a single call.
                val type = log.optInt("type",0)
                log(shortMessage,fullMessage,type)
            }
        }
    }

    @JvmStatic
    fun logMultiImmediately(jsonLog:String) {
        logMulti(jsonLog)
        // The flush runs even when parsing failed and nothing was added.
        GameLogManager.sharedInstance().logFlush()
    }

    @JvmStatic
    fun logRaw(raw:String) {
        GameLogManager.sharedInstance().logRaw(raw)
    }

    @JvmStatic
    fun logRawImmediately(raw:String) {
        GameLogManager.sharedInstance().logRawImmediately(raw)
    }

    @JvmStatic
    fun logMultiRaw(jsonRaw:String) {
        runCatching {
            val multiRaw = JSONArray(jsonRaw)
            val count = multiRaw.length()
            for (i in 0 until count) {
                // Elements that are not strings are passed on as their JSON text rather than
                // skipped.
                val raw = multiRaw.optString(i)
                logRaw(raw)
            }
        }
    }

    @JvmStatic
    fun logMultiRawImmediately(jsonRaw:String) {
        logMultiRaw(jsonRaw)
        GameLogManager.sharedInstance().logRawFlush()
    }
}
