/*
 * Makes synchronous GET calls for configs, the bucket list and per-bucket version changes against
 * a base URL read from the SDK init options under the key YHGmbWords. Each call sends a fresh
 * header map and passes the raw HttpResponse to response, which turns it into a typed
 * BaseResponse. repeat can wrap any of these calls to retry a failed result.
 */
package com.yh.sdk.gmb.words.network

import com.google.gson.reflect.TypeToken
import com.yh.sdk.common.network.bean.HttpResponse
import com.yh.sdk.common.network.constant.HttpConstants
import com.yh.sdk.common.util.GsonUtils
import com.yh.sdk.common.util.HttpUtils
import com.yh.sdk.gmb.words.bean.BucketChangeBean
import com.yh.sdk.gmb.words.bean.BucketsBean
import com.yh.sdk.gmb.words.bean.ConfigBean
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.intl.network.bean.BaseResponse
import java.net.HttpURLConnection

object GmbWordsApi {

    /**
     * This is a getter, so the URL is read from the init options on every call and not cached.
     */
    private val baseUrl: String
        get() = YHSDK.sharedInstance().initOptions.urlsJson.optString("YHGmbWords")

    @JvmStatic
    fun getConfig(): BaseResponse<ConfigBean> {
        return response(HttpUtils.getSync(baseUrl, "/apis/v1/configs", true, null, gmbCommonHeaders))
    }

    @JvmStatic
    fun getBuckets(): BaseResponse<BucketsBean> {
        return response(HttpUtils.getSync(baseUrl, "/apis/v1/buckets", true, null, gmbCommonHeaders))
    }

    @JvmStatic
    fun getBucketsChanges(bucketId: String, from: Long, to: Long): BaseResponse<BucketChangeBean> {
        // The bucket id and both version numbers are placed into the path as they stand, so `from`
        // and `to` appear as plain decimal numbers.
        return response(HttpUtils.getSync(baseUrl, "/apis/v1/buckets/changes/$bucketId/versions/$from/$to", true, null, gmbCommonHeaders))
    }

    /**
     * Retries while the result fails and stops at the first success. Attempts continue until count
     * has gone below zero, so count = 2 makes up to four calls: 2, 1, 0, then -1, which returns
     * the last failure.
     */
    fun <T> repeat(count: Int, request: () -> BaseResponse<T>): BaseResponse<T> {
        val response = request()
        if (!response.isSuccess()) {
            // 失败
            return if (count < 0) {
                response
            } else {
                repeat(count - 1, request)
            }
        } else {
            return response
        }
    }

    /**
     * T must be a plain class because only T::class.java reaches the TypeToken, so a generic T
     * loses its own type arguments.
     */
    private inline fun <reified T : Any> response(httpResponse: HttpResponse): BaseResponse<T> {
        return if (httpResponse.code == HttpURLConnection.HTTP_OK) {
            val result = runCatching {
                GsonUtils.gson().fromJson<BaseResponse<T>>(
                    httpResponse.body,
                    TypeToken.getParameterized(BaseResponse::class.java, T::class.java)
                        .type
                )
            }
            // If the body cannot be parsed into BaseResponse<T>, the result is CODE_PARSED_ERROR
            // with an empty message.
            result.getOrDefault(BaseResponse(HttpConstants.CODE_PARSED_ERROR, ""))
        } else {
            BaseResponse(httpResponse.code, httpResponse.error)
        }
    }

    /**
     * Builds a new map on each access, so callers can add headers without changing the ones other
     * calls send.
     */
    private val gmbCommonHeaders: MutableMap<String, String>
        get() = mutableMapOf<String, String>().apply {
            this["x-yh-sdk-version"] = "2.3.7"
        }
}
