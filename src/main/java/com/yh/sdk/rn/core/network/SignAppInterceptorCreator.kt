/*
 * Signs only the React Native requests that opt in through the rn-yh-authorization header. The
 * marker headers are stripped, and common headers are added wherever the request lacks them. The
 * body is then reduced to bytes: multipart forms become a name=value string in which URI-backed
 * file parts appear as SHA-1 Base64 digests, and other bodies are read as they are. HttpSignHelper
 * signs the method, decoded URL, API name, headers and body, and the result is sent as the
 * Authorization header.
 */
package com.yh.sdk.rn.core.network

import com.facebook.react.modules.network.AppInterceptorCreator
import com.facebook.react.modules.network.ProgressRequestBody
import com.facebook.react.modules.network.UriRequestBody
import com.yh.sdk.common.util.CipherUtils
import com.yh.sdk.intl.network.YHHttpHeaders
import com.yh.sdk.intl.network.sign.HttpSignHelper
import java.net.URLDecoder
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response

class SignAppInterceptorCreator : AppInterceptorCreator {

	override fun create(): Interceptor =
		SignNetworkInterceptor()

	class SignNetworkInterceptor : Interceptor {

		companion object {
			const val RN_YH_AUTHORIZATION = "rn-yh-authorization"
			const val RN_YH_API = "rn-yh-api"
		}

		override fun intercept(chain: Interceptor.Chain): Response {
			val request = chain.request()
            val authorizationValue = request.header(RN_YH_AUTHORIZATION)
			// toBoolean is true only for "true" in any case, so a missing header or any other
			// value sends the request on unsigned.
			if (!authorizationValue.toBoolean()) {
				return chain.proceed(request)
			}
			// The API name is given to the signer, and an empty string is used when the header is
			// absent.
			val api = request.header(RN_YH_API).orEmpty()
            val newRequest = run newRequest@ {
                val headerMap = request.headers()
                val commonHeaderMap = YHHttpHeaders.getCommonHeaders()
                // putAll runs second, so RN headers replace same-named entries from YHHttpHeaders.
                commonHeaderMap.putAll(RNCoreHttpHeaders.getCommonHeaders())
                request.newBuilder()
                    .apply {
                        commonHeaderMap.forEach {
                            if (!RN_YH_AUTHORIZATION.equals(it.key, ignoreCase = true)
                                && !RN_YH_API.equals(it.key, ignoreCase = true)
                                && headerMap[it.key] == null) {
                                addHeader(it.key, it.value.orEmpty())
                            }
                        }
                    }
                    .removeHeader(RN_YH_AUTHORIZATION)
                    .removeHeader(RN_YH_API)
                    .build()
            }
            // This flag selects signEncodeBody rather than sign further down.
            var isMultipartBody = false
            val body = newRequest.body()
            val newBody = when (body) {
                is ProgressRequestBody -> {
                    when (val rawBody = body.requestBody) {
                        is MultipartBody -> {
                            isMultipartBody = true
                            val keyValueMap = HashMap<String, MutableList<String>>()
                            rawBody.parts().forEach {
                                val headerMap = HashMap<String?, String?>()
                                val disposition = it.headers()?.get("content-disposition") ?: ""
                                Regex("\\s*;\\s*").split(disposition).forEach {
                                    val keyValue = Regex("=").split(it)
                                    headerMap[keyValue.getOrNull(0)] = keyValue.getOrNull(1)?.replace("\"", "")
                                }
                                val formKey = headerMap["name"] ?: ""
                                val formRequestBody = it.body()
                                // Unlike the logging interceptor, every value of a repeated field
                                // name is kept in the list.
                                val keyValues = keyValueMap.getOrPut(formKey) { ArrayList() }
                                // A file part contributes the SHA-1 Base64 of the bytes returned
                                // by readBody rather than its content.
                                if (headerMap.containsKey("filename") && formRequestBody is UriRequestBody) {
                                    keyValues.add(CipherUtils.getSha1Base64String(formRequestBody.readBody()))
                                } else {
                                    keyValues.add(formRequestBody.readBody().decodeToString())
                                }
                            }
                            HttpSignHelper.commonSortKeyValue(keyValueMap.keys, { key -> keyValueMap[key] }, "%s=%s", "&").encodeToByteArray()
                        }
                        else -> {
                            // A non-multipart inner body is read through the matching readBody
                            // overload; the URI overload can yield null.
                            if (rawBody is UriRequestBody) rawBody.readBody() else body.readBody()
                        }
                    }
                }
                else -> {
                    // Smart casts pick the overload here too, and a null body yields an empty
                    // array.
                    if (body is UriRequestBody) body.readBody() else body.readBody()
                }
            }
            // The URL is percent-decoded as UTF-8 before signing, so a%20b becomes "a b", and +
            // also becomes a space.
            val url = URLDecoder.decode(newRequest.url().toString(), "UTF-8")
            val authorization = if (isMultipartBody) {
                HttpSignHelper.signEncodeBody(newRequest.method(), url, api, newRequest.headers().toMultimap(), newBody)
            } else {
                HttpSignHelper.sign(newRequest.method(), url, api, newRequest.headers().toMultimap(), newBody)
            }
            // Authorization is added to the request already stripped of its markers, so the
            // headers sent match those passed to the signer.
            return chain.proceed(newRequest.newBuilder().addHeader("Authorization", authorization).build())
        }
	}
}
