/*
 * Converts an HttpResponse into a typed BaseResponse: a 200 status has its body parsed with Gson,
 * and any other status passes its code and error through.
 */
package com.yh.sdk.intl.network.bean

import com.google.gson.reflect.TypeToken
import com.yh.sdk.common.network.bean.HttpResponse
import com.yh.sdk.common.network.constant.HttpConstants
import com.yh.sdk.common.util.GsonUtils

inline fun <reified T : Any> HttpResponse.response(): BaseResponse<T> {
    if (code == 200) {
        return kotlin.runCatching {
            // Reified T builds the full BaseResponse<T> type at runtime; a parse failure becomes
            // CODE_PARSED_ERROR instead of throwing.
            GsonUtils.gson().fromJson<BaseResponse<T>>(
                body, TypeToken.getParameterized(BaseResponse::class.java, T::class.java).type
            )
        }.getOrElse {
            // body could not be parsed
            BaseResponse(HttpConstants.CODE_PARSED_ERROR, "")
        }
    }
    return BaseResponse(code, error)
}
