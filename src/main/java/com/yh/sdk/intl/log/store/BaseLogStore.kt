/*
 * Buffers log strings in a SQLite helper and uploads them as gzip-compressed batches to a shared
 * list of base URLs. submit inserts on a single write thread and starts a sync once the stored
 * count passes the batch size; flush starts one directly. Syncing runs on a separate single read
 * thread: it pulls up to getMaxSize rows, shrinks the batch until it compresses under 1 MB, and
 * deletes rows only after an accepted upload or when a single row is too big. Subclasses supply
 * the endpoint path and the JSON packaging, and the URL index is static, so all stores switch
 * hosts together.
 */
package com.yh.sdk.intl.log.store

import android.text.TextUtils

import bolts.Task

import com.google.gson.reflect.TypeToken
import com.yh.sdk.common.network.constant.HttpConstants
import com.yh.sdk.common.util.CommonLogUtils
import com.yh.sdk.common.util.DeviceUtils
import com.yh.sdk.common.util.GsonUtils
import com.yh.sdk.common.util.GzipUtils
import com.yh.sdk.common.util.HttpUtils
import com.yh.sdk.intl.jni.YHCoreJNI
import com.yh.sdk.intl.network.bean.BaseResponse

import org.json.JSONException

import java.net.HttpURLConnection
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseLogStore(private val mSQLLite: BaseSQLiteHelper) {
    companion object {
        /**
         * Limit on the gzip-compressed size of one upload body.
         */
        private const val MAX_BYTE_SIZE: Int = 1024 * 1024

        private val sBaseUrlList: MutableList<String> =
            mutableListOf("https://logstash.example", "https://logstash-backup.example")

        /**
         * Shared by every store; baseUrl reads it and nextBaseUrl advances it.
         */
        private var sUrlIndex: AtomicInteger = AtomicInteger(0)
        val baseUrl: String?
            get() = sBaseUrlList.getOrNull(sUrlIndex.get())

        fun nextBaseUrl() {
            // Wraps to 0 after the last URL, so with two URLs the index goes 0, 1, 0.
            if (sUrlIndex.incrementAndGet() >= sBaseUrlList.size) {
                sUrlIndex.set(0)
            }
        }
    }

    /**
     * Separate single threads keep inserts in order and sync passes in order, so a slow upload
     * does not hold up submit.
     */
    private val mReadExecutor: Executor = Executors.newSingleThreadExecutor()
    private val mWriteExecutor: Executor = Executors.newSingleThreadExecutor()
    /**
     * Both the rows per batch and the stored count that triggers an automatic sync.
     */
    private var maxSize = 100

    abstract fun getAPI(): String

    @Throws(JSONException::class)
    abstract fun packageData(events: List<DBData>): String

    open fun submit(data: String?) {
        Task.call({
            mSQLLite.insert(data)
            // Checked after every insert, so with maxSize 100 the 101st row triggers a sync, and
            // each later submit queues another sync while the count stays above the limit.
            if (mSQLLite.count() > getMaxSize()) {
                syncEvent()
            }
        }, mWriteExecutor)
    }

    fun flush() {
        syncEvent()
    }

    private fun syncEvent() {
        Task.call({
            // Keeps going only while full batches upload; a short batch, a failed upload or a
            // dropped oversized row ends the pass and leaves rows for the next trigger.
            while (true) {
                val sqlEvents: List<DBData> = mSQLLite.queryAll(getMaxSize().toString())
                if (sqlEvents.isEmpty()) {
                    break
                }

                val pair = upload(sqlEvents)
                if (pair.first) {
                    success(pair.second)
                    // Compares the queried count, not the count sent, so a batch shrunk by
                    // getUploadBody still continues and the next query picks up the unsent rows.
                    if (sqlEvents.size == getMaxSize()) {
                        continue
                    }
                }
                break
            }
        }, mReadExecutor)
    }

    fun setMaxSize(maxSize: Int) {
        this.maxSize = maxSize
    }

    protected open fun getMaxSize(): Int {
        return maxSize
    }

    private fun success(events: List<DBData>) {
        mSQLLite.delete(events)
    }

    @Throws(JSONException::class)
    protected open fun upload(events: List<DBData>): Pair<Boolean, List<DBData>> {
        val uploadBody = getUploadBody(events)
        // An empty body means the first event alone is 1 MB or more compressed; it is deleted and
        // false is returned so syncEvent ends the pass.
        return if (TextUtils.isEmpty(uploadBody.first)) {
            mSQLLite.delete(uploadBody.second)
            // 删除过大的数据，并将其内容上报一部分，用于后期排查是哪里产生了过大的数据
            CommonLogUtils.Log.i(
                "log_big_event",
                uploadBody.second.joinToString(separator = "\n") { it.data }.run {
                    substring(0, length.coerceAtMost(1024))
                }
            )
            false to emptyList()
        } else {
            // Only the rows actually sent are returned for deletion, which may be fewer than were
            // queried.
            upload(uploadBody.first, false).isSuccess to uploadBody.second
        }
    }

    @Throws(JSONException::class)
    private fun getUploadBody(events: List<DBData>): Pair<String, MutableList<DBData>> {
        // 上传日志时，主动控制客户端单次上报的大小
        val newList = mutableListOf<DBData>()
        var times = 1
        var size: Int
        var body: String
        var bodyByteSize: Int
        do {
            newList.clear()
            // Divides the original count by 1, 2, 4 and so on, always taking from the front; for
            // 100 events the sizes are 100, 50, 25, 12, 6, 3, 1, stopping at the first that
            // compresses under MAX_BYTE_SIZE. Halving from 2 or more leaves at least 1, so size
            // never reaches 0.
            size = events.size.floorDiv(times)
            for (index in 0 until size) {
                newList.add(events[index])
            }
            body = packageData(newList)
            bodyByteSize = GzipUtils.gZip(body.toByteArray(Charsets.UTF_8)).size
            times *= 2
        } while (size > 1 && bodyByteSize >= MAX_BYTE_SIZE)
        return if (size <= 1 && bodyByteSize >= MAX_BYTE_SIZE) {
            // 当已经循环到第一条的时候，如果该条数据仍超过1M，那么直接废弃该数据而不进行上报
            mutableListOf<DBData>().run {
                events.firstOrNull()?.let { add(it) }
                "" to this
            }
        } else {
            body to newList
        }
    }

    /**
     * The nextBaseUrl flag allows a single retry: an unknown-host result while the network is
     * available moves the shared index to the next URL and posts again once.
     */
    private fun upload(json: String, nextBaseUrl: Boolean): BaseResponse<Any> {
        val headers = mutableMapOf<String, String>()
        headers["content-encoding"] = "gzip"
        headers["x-yh-appid"] = YHCoreJNI.getAppId()
        val response =
            HttpUtils.postJsonSync(baseUrl, getAPI(), true, json, headers, null)
        var baseResponse: BaseResponse<Any>
        if (response.code == HttpURLConnection.HTTP_OK) {
            // A 200 response whose body does not parse becomes CODE_PARSED_ERROR.
            baseResponse = kotlin.runCatching {
                GsonUtils.gson().fromJson<BaseResponse<Any>>(
                    response.body,
                    TypeToken.getParameterized(BaseResponse::class.java, Any::class.java).type
                )
            }.getOrDefault(
                BaseResponse(
                    HttpConstants.CODE_PARSED_ERROR,
                    ""
                )
            )
        } else {
            baseResponse = BaseResponse(response.code, response.error)
        }
        return if (baseResponse.code == HttpConstants.CODE_UNKNOWN_HOST && DeviceUtils.isNetworkAvailable() && !nextBaseUrl) {
            nextBaseUrl()
            return upload(json, true)
        } else {
            baseResponse
        }
    }
}
