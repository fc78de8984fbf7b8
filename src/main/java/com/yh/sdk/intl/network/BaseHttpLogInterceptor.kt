/*
 * Decides whether network request and response logging should run for a given call. Each public
 * check first requires the adapter to allow INFO for the info checks or DEBUG for the debug
 * checks. It then looks at the first vararg, taking the URL from an HttpURLConnection, an OkHttp
 * Request or an OkHttp Response. Any other argument, or none at all, returns true. Info logging is
 * limited to URLs under the configured YHPay and YHAccount hosts, while debug logging covers every
 * URL except the analytics, upload and log hosts. Host prefixes are read again from the SDK init
 * options on every call.
 */
package com.yh.sdk.intl.network

import android.util.Log
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.intl.log.BaseLogAdapter
import java.net.HttpURLConnection
import okhttp3.Request
import okhttp3.Response

open class BaseHttpLogInterceptor {
    
    // 请求信息日志 总开关
    fun isEnabledRequestInfo(vararg arguments: Any?): Boolean {
        // Info级 日志开启才开始开启拦截网络和日志
        if (!BaseLogAdapter.isLoggable(Log.INFO)) return false
        // 判断当前URL是否是业务域名域名
        // 如果网络监控能获取到请求参数，则判断hostname/path是否是sdk的域名/path, 不是就不拦截
        return when (val first = arguments.firstOrNull()) {
            is HttpURLConnection -> isEnableInfo(first.url.toString())
            is Request -> isEnableInfo(first.url().toString())
            else -> true
        }
    }

    // 响应信息日志 总开关
    fun isEnabledResponseInfo(vararg arguments: Any?): Boolean {
        // Info级 日志开启才开始开启拦截网络和日志
        if (!BaseLogAdapter.isLoggable(Log.INFO)) return false
        // 判断当前URL是否是业务域名域名
        // 如果网络监控能获取到请求参数，则判断hostname/path是否是sdk的域名/path, 不是就不拦截
        return when (val first = arguments.firstOrNull()) {
            is HttpURLConnection -> isEnableInfo(first.url.toString())
            is Response -> isEnableInfo(first.request().url().toString())
            else -> true
        }
    }

    /**
     * Returns true only when the url starts with one of the configured pay or account hosts.
     */
    @Suppress("SpellCheckingInspection")
    private fun isEnableInfo(url: String): Boolean {
        // If init options or urlsJson are missing this gives null. Null and empty entries are
        // skipped below, so with no hosts configured, info logging is off for connections that
        // carry a URL.
        val payhost = YHSDK.sharedInstance().initOptions?.urlsJson?.optString("YHPay")
        val accounthost = YHSDK.sharedInstance().initOptions?.urlsJson?.optString("YHAccount")
        val configPayURLs = mutableListOf(payhost, accounthost)
        return configPayURLs.any {
            !it.isNullOrEmpty() && url.startsWith(it, true)
        }
    }

    // 请求调试日志 总开关
    fun isEnableRequestDebug(vararg arguments: Any?): Boolean {
        // Debug级 日志开启才开始开启拦截网络和日志
        if (!BaseLogAdapter.isLoggable(Log.DEBUG)) return false
        // 判断当前URL是否是统计/上传/日志上报域名
        // 如果网络监控能获取到请求参数，则判断URL是否是这些域名, 是就不拦截
        return when (val first = arguments.firstOrNull()) {
            is HttpURLConnection -> isEnableDebug(first.url.toString())
            is Request -> isEnableDebug(first.url().toString())
            else -> true
        }
    }
    
    // 响应调试日志 总开关
    fun isEnabledResponseDebug(vararg arguments: Any?): Boolean {
        // Debug级 日志开启才开始开启拦截网络和日志
        if (!BaseLogAdapter.isLoggable(Log.DEBUG)) return false
        // 判断当前URL是否是统计/上传/日志上报域名
        // 如果网络监控能获取到请求参数，则判断URL是否是这些域名, 是就不拦截
        return when (val first = arguments.firstOrNull()) {
            is HttpURLConnection -> isEnableDebug(first.url.toString())
            is Response -> isEnableDebug(first.request().url().toString())
            else -> true
        }
    }

    /**
     * Returns false for URLs under these prefixes, so these requests produce no debug logs.
     * Without urlsJson, only the four fixed log and analytics upload hosts are excluded.
     */
    private fun isEnableDebug(url: String): Boolean {
        val analyticshost = YHSDK.sharedInstance().initOptions?.urlsJson?.optString("YHAnalytics")
        val fileuploadhost = YHSDK.sharedInstance().initOptions?.urlsJson?.optString("YHFileUpload")
        val configAnalyticsURLs = mutableListOf(analyticshost, fileuploadhost)
        // These fixed prefixes are added whatever the configuration says.
        configAnalyticsURLs.add("https://logstash.example")
        configAnalyticsURLs.add("https://logstash-backup.example")
        configAnalyticsURLs.add("https://logstash.analytics.example")
        configAnalyticsURLs.add("https://logstash-backup.analytics.example")
        // Because the result is negated, one matching prefix is enough to return false.
        return !configAnalyticsURLs.any {
            !it.isNullOrEmpty() && url.startsWith(it, true)
        }
    }
}
