/*
 * Posts analytics events as JSON of the form {"logs": [...]}, with a gzip content-encoding header,
 * to one of two logstash hosts. getUploadBody cuts the batch to a leading part whose gzip size is
 * under 1 MiB. upload then posts that part and returns it, so the base class deletes only those
 * rows and sends the rest later. A single event that is too large alone is deleted without being
 * sent and is logged, truncated. If the host cannot be resolved while the network is up, the
 * shared URL index moves to the next host and the post is retried once.
 */
package com.yh.sdk.intl.analytics.channel

import android.content.Context
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.yh.sdk.analytics.BuildConfig
import com.yh.sdk.common.network.constant.HttpConstants
import com.yh.sdk.common.util.DeviceUtils
import com.yh.sdk.common.util.GsonUtils
import com.yh.sdk.common.util.GzipUtils
import com.yh.sdk.common.util.HttpUtils
import com.yh.sdk.intl.analytics.entity.Event
import com.yh.sdk.intl.analytics.entity.OldEvent
import com.yh.sdk.intl.analytics.util.AnalyticsLogUtils
import com.yh.sdk.intl.jni.YHCoreJNI
import com.yh.sdk.intl.network.bean.BaseResponse
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/**
 * Uses its own cache database file; the base class separately picks up the legacy
 * aws-analytics.db.
 */
class YHAnalyticsImpl(context: Context) : ChannelAnalyticsImpl(context, YHEventCacheImpl(context, "yh-analytics-20220110.db")) {
    override fun upload(events: List<Event>): Pair<Boolean, List<Event>?> {
        val uploadBody = getUploadBody(events)
        // Empty content means the first event alone exceeds the limit. It is deleted so it cannot
        // block the queue. Returning false ends the current sync.
        if (TextUtils.isEmpty(uploadBody.first)) {
            super.delete(uploadBody.second)
            // 上报
            AnalyticsLogUtils.Log.i("analytics_big_event", uploadBody.second.joinToString("\n") {
                if (it is OldEvent) {
                    it.toJsonObject().toString()
                } else {
                    it.data
                }
            }.let {
                // Keeps at most the first 1024 characters of the logged events.
                it.substring(0, it.length.coerceAtMost(1024))
            })
            return false to null
        }
        val ret = upload(uploadBody.first, false)
        // Failures are reported only while the device reports a network, so offline failures are
        // not logged.
        if (!ret.isSuccess() && DeviceUtils.isNetworkAvailable()) {
            // 上报
            AnalyticsLogUtils.Log.i(
                "yh_analytics_upload_failed",
                hashMapOf<String, Any?>(
                    "code" to ret.code,
                    "message" to ret.msg,
                    "start_log_id" to events.firstOrNull()?.logId,
                    "end_log_id" to events.lastOrNull()?.logId
                )
            )
        }
        return ret.isSuccess() to uploadBody.second
    }

    private fun getUploadBody(events: List<Event>): Pair<String, List<Event>> {
        val list = ArrayList<Event>()
        var i = 1
        var count: Int
        var content = ""
        var length: Int
        do {
            list.clear()
            // Halves the leading part each pass: 100 events try 100, 50, 25, 12, 6, 3 and then 1
            // until the gzip size drops below the limit. Integer division of a non-empty list
            // always passes through 1.
            count = events.size / i
            for (j in 0 until count) {
                list.add(events[j])
            }
            content = packageData(list)
            // 使用Gzip压缩
            length = GzipUtils.gZip(content.toByteArray()).size
            i *= 2
        } while (count > 1 && length >= MAX_BYTE_SIZE)
        // Here the loop ended at a single event that is still too large.
        if (count <= 1 && length >= MAX_BYTE_SIZE) {
            // 单个事件超过最大限制
            return "" to ArrayList<Event>().apply {
                val event = events.firstOrNull()
                event?.run {
                    add(this)
                }
            }
        }
        return content to list
    }

    private fun packageData(events: List<Event>): String {
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        events.forEach {
            if (it is OldEvent) {
                jsonArray.put(it.toJsonObject())
            } else {
                // New events store their JSON as a string in data, so it is parsed back into an
                // object before it is nested in the array.
                jsonArray.put(JSONObject(it.data))
            }
        }
        jsonObject.put("logs", jsonArray)
        return jsonObject.toString()
    }

    /**
     * nextBaseUrl marks a retry, which limits each call to one switch of host.
     */
    private fun upload(json: String, nextBaseUrl: Boolean): BaseResponse<Any> {
        val response = HttpUtils.postJsonSync(baseUrl, "/apis/v1/sdk/analytics", true, json, mutableMapOf<String, String>().apply {
            this["x-yh-appid"] = YHCoreJNI.getAppId()
            this["x-yh-sdk-version"] = BuildConfig.ANALYTICS_SDK_VERSION
            this["content-encoding"] = "gzip"
        }, null)
        // Only HTTP 200 is parsed. An unparsable body gives CODE_PARSED_ERROR, and any other
        // status keeps its code and error text.
        val ret: BaseResponse<Any> = if (response.code == 200) {
            runCatching {
                GsonUtils.gson().fromJson<BaseResponse<Any>>(
                    response.body,
                    TypeToken.getParameterized(BaseResponse::class.java, Any::class.java).type
                )
            }.getOrDefault(BaseResponse(HttpConstants.CODE_PARSED_ERROR, ""))
        } else {
            BaseResponse(response.code, response.error)
        }
        // An unknown host while the network is available points to the current host, not
        // connectivity, so one retry goes to the other host.
        if (ret.code == HttpConstants.CODE_UNKNOWN_HOST && DeviceUtils.isNetworkAvailable() && !nextBaseUrl) {
            // 请求域名错误时，尝试发起一次备用域名的请求
            nextBaseUrl()
            return upload(json, true)
        }
        return ret
    }

    companion object {
        /** 1M=1048576B */
        private const val MAX_BYTE_SIZE = 1048576

        private val sBaseUrlList = mutableListOf(
            "https://logstash.analytics.example",
            "https://logstash-backup.analytics.example"
        )
        /**
         * Lives in the companion, so a host switch affects every instance and every later upload.
         */
        private val sUrlIndex: AtomicInteger = AtomicInteger(0)

        /**
         * getOrNull returns null instead of throwing if the index is outside the list.
         */
        val baseUrl: String?
            get() = sBaseUrlList.getOrNull(sUrlIndex.get())

        fun nextBaseUrl() {
            // Wraps around: with two hosts the index goes 0 to 1, then 1 to 2, which is reset to
            // 0.
            if (sUrlIndex.incrementAndGet() >= sBaseUrlList.size) {
                sUrlIndex.set(0)
            }
        }
    }

}
