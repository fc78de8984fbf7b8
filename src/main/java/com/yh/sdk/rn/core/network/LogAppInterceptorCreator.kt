/*
 * Wraps every React Native OkHttp call with logging: the request is logged before the call
 * proceeds and the response after it, and any failure inside logging is itself logged and
 * swallowed so it never changes the call's outcome. Transport failures are logged with status_code
 * -1 and then rethrown. Which entries are emitted depends on checks inherited from
 * BaseHttpLogInterceptor: info entries hold URL, trace id and status, while debug entries add
 * x-yh-* headers and the body. Multipart bodies are rebuilt into a name=value string, and
 * URI-backed parts are left out.
 */
package com.yh.sdk.rn.core.network

import com.facebook.react.modules.network.AppInterceptorCreator
import com.facebook.react.modules.network.ProgressRequestBody
import com.facebook.react.modules.network.UriRequestBody
import com.yh.sdk.intl.network.BaseHttpLogInterceptor
import com.yh.sdk.intl.network.sign.HttpSignHelper
import com.yh.sdk.rn.core.utils.RNCoreLogUtils
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response

class LogAppInterceptorCreator : AppInterceptorCreator {

	override fun create(): Interceptor =
		LogNetworkInterceptor()

	class LogNetworkInterceptor : BaseHttpLogInterceptor(), Interceptor {

		override fun intercept(chain: Interceptor.Chain): Response {
			// Reading headers or bodies for the log can throw, so it is isolated here and the
			// request still proceeds.
			runCatching {
				logRequest(chain.request())
			}.onFailure {
				RNCoreLogUtils.Log.i("rn_http_interceptor_log_error", it.toString())
			}
			// The failure is captured rather than allowed to propagate, so it can be logged before
			// the same exception is rethrown to the caller.
			val result = runCatching { chain.proceed(chain.request()) }
			val exception = result.exceptionOrNull()
			if (exception != null) {
				mapOf(
					"url" to chain.request().url().toString(),
					"status_code" to -1,
					"err_msg" to exception.toString()
				).let { RNCoreLogUtils.Log.i("sdk_network_response", it) }
				throw exception
			} else {
				val rspValue = result.getOrThrow()
				// Response logging is isolated the same way, and the untouched response is
				// returned even when logging fails.
				runCatching {
					logResponse(rspValue)
				}.onFailure {
					RNCoreLogUtils.Log.i("rn_http_interceptor_log_error", it.toString())
				}
				return rspValue
			}
		}

		private fun logRequest(request: Request) {
			if (isEnabledRequestInfo(request)) {
				mapOf(
					"url" to request.url().toString(),
					"traceid" to getYHTraceId(request.headers().toMultimap())
				).let { RNCoreLogUtils.Log.i("sdk_network_request", it) }
			}
			if (isEnableRequestDebug(request)) {
				mapOf(
					"url" to request.url().toString(),
					"traceid" to getYHTraceId(request.headers().toMultimap()),
					"header" to getYHHeaders(request.headers().toMultimap()),
					"body" to when (val reBody = request.body()) {
						is ProgressRequestBody -> {
							// ProgressRequestBody only wraps the real body, so the inner body
							// decides how it is read.
							when (val rawBody = reBody.requestBody) {
								is MultipartBody -> {
									val keyValueMap = HashMap<String, String>()
									rawBody.parts().forEach {
										val headerMap = HashMap<String?, String?>()
										// For example, form-data; name="a"; filename="b.png"
										// splits into name -> a and filename -> b.png after quotes
										// are stripped; form-data maps to a null value.
										val disposition = it.headers()?.get("content-disposition") ?: ""
										Regex("\\s*;\\s*").split(disposition).forEach {
											val keyValue = Regex("=").split(it)
											headerMap[keyValue.getOrNull(0)] = keyValue.getOrNull(1)?.replace("\"", "")
										}
										val formKey = headerMap["name"] ?: ""
										val formRequestBody = it.body()
										// File parts backed by a URI are not read for logging, and
										// a later part with a repeated name overwrites an earlier
										// one.
										if (headerMap.containsKey("filename") && formRequestBody is UriRequestBody) {
											return@forEach
										}
										keyValueMap[formKey] = formRequestBody.readBody().decodeToString()
									}
									// Each name is formatted with its single value through %s=%s
									// and joined with &, then encoded back to bytes so it shares
									// the decode step below.
									HttpSignHelper.commonSortKeyValue(keyValueMap.keys, { key -> mutableListOf(keyValueMap[key]) }, "%s=%s", "&").encodeToByteArray()
								}
								is UriRequestBody -> {
									// URI-backed bodies are logged with a null body.
									null
								}
								else -> {
									reBody.readBody()
								}
							}
						}
						is UriRequestBody -> {
							null
						}
						else -> {
							reBody.readBody()
						}
					}.let {
						// The bytes are decoded as UTF-8; a null result stays null.
						it?.decodeToString()
					}
				).let { RNCoreLogUtils.Log.d("sdk_network_request", it) }
			}
		}

		private fun logResponse(response: Response) {
			if (isEnabledResponseInfo(response)) {
				mapOf(
					"url" to response.request().url().toString(),
					"traceid" to getYHTraceId(response.headers().toMultimap()),
					"statusCode" to response.code()
				).let { RNCoreLogUtils.Log.i("sdk_network_response", it) }
			}
			if (isEnabledResponseDebug(response)) {
				mapOf(
					"url" to response.request().url().toString(),
					"traceid" to getYHTraceId(response.headers().toMultimap()),
					"statusCode" to response.code(),
					"header" to getYHHeaders(response.headers().toMultimap()),
					"body" to when (val resBody = response.body()) {
						null -> {
							null
						}
						else -> {
							// request(Long.MAX_VALUE) buffers the whole body, and reading from a
							// clone of that buffer leaves the body unconsumed for the caller.
							resBody.source()?.let {
								it.request(Long.MAX_VALUE)
								val buffer = it.buffer()?.clone()
								buffer?.readString(Charset.defaultCharset())
							}
						}
					}
				).let { RNCoreLogUtils.Log.d("sdk_network_response", it) }
			}
		}

		// Multiple values for the trace header are joined with spaces, and the result is null when
		// the header is absent.
		private fun getYHTraceId(headerMap: Map<String, List<String>>?): String? =
			when (val value = headerMap?.get("x-yh-traceid")) {
				null -> {
					null
				}
				else -> {
					value.joinToString(separator = " ")
				}
			}

		private fun getYHHeaders(headerMap: Map<String, List<String>>?): Map<String, String>? =
			when (headerMap) {
				null -> {
					null
				}
				else -> {
					// The map is created lazily, so null is returned when no x-yh- header exists;
					// for example, {x-yh-traceid: [a, b], accept: [json]} gives {x-yh-traceid: "a
					// b"}.
					var map: MutableMap<String, String>? = null
					headerMap.forEach {
						if (it.key.startsWith("x-yh-", ignoreCase = true)) {
							if (map == null) {
								map = HashMap()
							}
							map!![it.key] = it.value.joinToString(separator = " ")
						}
					}
					map
				}
			}
	}
}
