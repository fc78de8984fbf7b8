/*
 * Gives Java callers static entry points for the ping, TCP ping, HTTP ping and traceroute
 * diagnostics. None of the methods keeps state. Each one looks up NetDiagnosis.sharedInstance() on
 * every call and passes all of its arguments through unchanged and in the same order, including
 * the optional output and callback.
 */
package com.yh.sdk.apm.net

import kotlin.jvm.JvmStatic

object YHApmNet {

    /**
     * JvmStatic lets Java call each method as YHApmNet.ping(...) instead of going through the
     * INSTANCE field.
     */
    @JvmStatic
    fun ping(
        scene: String,
        host: String,
        count: Int,
        size: Long,
        interval: Long,
        customField: String?,
        output: NetDiagnosis.Output?,
        callback: NetDiagnosis.Callback?
    ) {
        NetDiagnosis.sharedInstance().ping(scene, host, count, size, interval,customField, output, callback)
    }

    @JvmStatic
    fun tcpPing(
        scene: String,
        host: String,
        port: Int,
        count: Int,
        timeout: Long,
        interval: Long,
        customField: String?,
        output: NetDiagnosis.Output?,
        callback: NetDiagnosis.Callback?
    ) {
        NetDiagnosis.sharedInstance().tcpPing(scene, host, port, count, timeout, interval,customField, output, callback)
    }

    @JvmStatic
    fun httpPing(
        scene: String,
        url: String,
        customField: String?,
        output: NetDiagnosis.Output?,
        callback: NetDiagnosis.Callback?
    ) {
        NetDiagnosis.sharedInstance().httpPing(scene, url, customField, output, callback)
    }

    @JvmStatic
    fun traceroute(
        scene: String,
        host: String,
        maxHop: Int,
        countPerHop: Int,
        customField: String?,
        output: NetDiagnosis.Output?,
        callback: NetDiagnosis.Callback?
    ) {
        NetDiagnosis.sharedInstance().traceroute(scene, host, maxHop, countPerHop,customField, output, callback)
    }
}
