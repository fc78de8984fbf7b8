/*
 * Connects the ping and TCP ping diagnostics to Unity. Each call passes a null output and a
 * callback that turns the result into JSON text with toJson. It then hands that text to
 * UnityWrapper.sendMessage under a fixed callback name, so the receiving side tells the two result
 * kinds apart by that name alone.
 */
package com.yh.sdk.apm.net

import com.yh.sdk.intl.UnityWrapper

import kotlin.jvm.JvmStatic

object YHApmNetUnityWrapper {

    @JvmStatic
    fun ping(scene: String, host: String, count: Int, size: Long, interval: Long, customField: String?) {
        YHApmNet.ping(scene, host, count, size, interval, customField, null) { result ->
            UnityWrapper.sendMessage("OnPingActionCallback", result.toJson().toString())
        }
    }

    @JvmStatic
    fun tcpPing(scene: String, host: String, port: Int, count: Int, timeout: Long, interval: Long, customField: String?) {
        YHApmNet.tcpPing(scene, host, port, count, timeout, interval, customField, null) { result ->
            UnityWrapper.sendMessage("OnTcpPingActionCallback", result.toJson().toString())
        }
    }
}
