/*
 * Runs JavaScript in a WebView along a single path. Function calls become an expression string,
 * and each expression is wrapped in an immediately invoked try/catch function before
 * evaluateJavascript. By default a thrown error is logged to the console and returned with a
 * prefix, and the result handler then reports it to analytics instead of calling back. The
 * TryCatch variants leave the catch empty, so errors are swallowed silently.
 */
package com.yh.sdk.web.util

import android.webkit.ValueCallback
import android.webkit.WebView
import com.yh.sdk.common.util.GsonUtils
import org.json.JSONObject

internal object JSRuntimeUtils {

    private const val ERROR_PREFIX = "YHNativeError:"

    /**
     * @param funcName JS函数名称
     * @param args JS函数参数
     * @param callback 调用回调
     */
    @JvmStatic
    @JvmOverloads
    fun callJSFunction(webView: WebView, funcName: String, args: Array<String>?, callback: ValueCallback<String>? = null) {
        realCallJSFunction(webView, funcName, args, false, callback)
    }

    /**
     * @param funcName JS函数名称
     * @param args JS函数参数
     * @param callback 调用回调
     */
    @JvmStatic
    @JvmOverloads
    fun callJSFunctionTryCatch(webView: WebView, funcName: String, args: Array<String>?, callback: ValueCallback<String>? = null) {
        realCallJSFunction(webView, funcName, args, true, callback)
    }

    /***
     * @param jsExpression JS表达式
     * @param callback 调用回调
     */
    @JvmStatic
    fun evalJSExpression(webView: WebView, jsExpression: String?, callback: ValueCallback<String>? = null) {
        realEvalJSExpression(webView, jsExpression, false, callback)
    }

    /***
     * @param jsExpression JS表达式
     * @param callback 调用回调
     */
    @JvmStatic
    fun evalJSExpressionTryCatch(webView: WebView, jsExpression: String?, callback: ValueCallback<String>? = null) {
        realEvalJSExpression(webView, jsExpression, true, callback)
    }

    @JvmStatic
    private fun realCallJSFunction(webView: WebView, funcName: String, args: Array<String>?, tryCatch: Boolean = false, callback: ValueCallback<String>? = null) {
        val jsStrBuffer = StringBuilder()
        jsStrBuffer.append(funcName)
        jsStrBuffer.append("(")
        if (args.orEmpty().isNotEmpty()) {
            jsStrBuffer.append(
                args?.joinToString(",") {
                    // JSONObject escapes each argument into valid JS. For example, a"b becomes
                    // {"YHNativeArg":"a\"b"}.YHNativeArg, which evaluates back to the original
                    // string, and a null element becomes JS null.
                    StringBuilder().append(JSONObject().putOpt("YHNativeArg", it ?: JSONObject.NULL).toString()).append(".YHNativeArg").toString()
                }
            )
        }
        jsStrBuffer.append(");")
        realEvalJSExpression(webView, jsStrBuffer.toString(), tryCatch, callback)
    }

    @JvmStatic
    private fun realEvalJSExpression(webView: WebView, jsExpression: String?, tryCatch: Boolean = false, callback: ValueCallback<String>? = null) {
        val jsStrBuffer = StringBuilder()
        jsStrBuffer.append("(function(){")
        jsStrBuffer.append("try{")
        if (jsExpression.orEmpty().isNotEmpty()) {
            // The input must be a single returnable expression; null or empty input leaves the try
            // block empty and the result undefined.
            jsStrBuffer.append("return ").append(jsExpression)
        }
        jsStrBuffer.append("}catch(error){")
        jsStrBuffer.append(
            if (tryCatch) {
                ""
            } else {
                "console.error(error);return '$ERROR_PREFIX' + (error.stack || error).toString();"
            }
        )
        jsStrBuffer.append("}")
        jsStrBuffer.append("})();")

        webView.evaluateJavascript(jsStrBuffer.toString()) {
            // The result arrives JSON-encoded, so it is decoded to a String before the prefix
            // check. Without the prefix, the raw result is passed to the callback.
            val errorMessage = GsonUtils.getObject(it, String::class.java)?.run {
                if (startsWith(ERROR_PREFIX)) {
                    substringAfter(ERROR_PREFIX)
                } else {
                    null
                }
            }
            // Error results never reach the callback, so a caller waiting on it gets no response
            // when the script throws.
            if (errorMessage != null) {
                WebViewAnalyticsUtils.trackJSBridgeError(errorMessage)
            } else if (callback != null) {
                callback.onReceiveValue(it)
            }
        }
    }
}
