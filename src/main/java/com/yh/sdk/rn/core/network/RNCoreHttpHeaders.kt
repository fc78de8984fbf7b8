/*
 * Supplies SDK and React Native bundle version headers, which the signing interceptor merges into
 * signed requests.
 */
package com.yh.sdk.rn.core.network

import com.yh.sdk.rn.core.YHReactNative

object RNCoreHttpHeaders {

    private const val YH_RN_VERSION = "x-yh-rn-version"

    /**
     * 获取默认请求头
     */
    @JvmStatic
    fun getCommonHeaders(): Map<String, String?> =
        mapOf(
            "x-yh-sdk-version" to "2.3.36",
            YH_RN_VERSION to YHReactNative.getRNBundleVersion()
        )
}
