/*
 * Reports a JavaScript bridge error stack as a webview_js_bridge_error analytics event, skipped
 * when no analytics implementation is available.
 */
package com.yh.sdk.web.util

import com.yh.sdk.intl.manager.AnalyticsManager

internal object WebViewAnalyticsUtils {

    @JvmStatic
    fun trackJSBridgeError(stack: String?) {
        AnalyticsManager.impl()?.track("webview_js_bridge_error", mapOf("stack" to stack))
    }
}
