/*
 * Static entry points for HTTP calls that funnel every GET, form POST, multipart POST and JSON
 * POST overload into one of two builders. Asynchronous overloads end in request, which packs the
 * arguments into an HttpParams and hands it with the callback to HttpHelper.requestAsync.
 * Synchronous overloads end in requestSync, which builds the same object and returns
 * HttpHelper.requestSync's HttpResponse directly. Form-style calls pass a params map and a null
 * json body, while JSON calls pass a body string and null params. Any headers or cancellation
 * source that a shorter overload leaves out arrive as null.
 */
package com.yh.sdk.common.util;

import bolts.CancellationTokenSource;

import com.yh.sdk.common.constant.HttpMethod;
import com.yh.sdk.common.network.HttpHelper;
import com.yh.sdk.common.network.bean.HttpParams;
import com.yh.sdk.common.network.bean.HttpResponse;
import com.yh.sdk.common.network.callback.ResponseCallback;

import java.util.Map;

public class HttpUtils {

    /**
     * Shortest form with params: headers are passed as null and no cancellation source is set.
     */
    public static void get(String baseUrl, String api, boolean needSign, Map<String, Object> params, ResponseCallback callback) {
        get(baseUrl, api, needSign, params, null, callback);
    }

    /**
     * Runs on the calling thread and returns the response itself; no headers, json body or
     * cancellation source are set.
     */
    public static HttpResponse getSync(String baseUrl, String api, boolean needSign, Map<String, Object> params) {
        return requestSync(baseUrl, api, needSign, HttpMethod.METHOD_GET, params, null, null, null);
    }

    public static HttpResponse getSync(String baseUrl, String api, boolean needSign, Map<String, Object> params, Map<String, String> headers) {
        return requestSync(baseUrl, api, needSign, HttpMethod.METHOD_GET, params, null, headers, null);
    }

    /**
     * No query parameters: both params and headers go down as null.
     */
    public static void get(String baseUrl, String api, boolean needSign, ResponseCallback callback) {
        get(baseUrl, api, needSign, null, null, callback);
    }

    public static void get(String baseUrl, String api, boolean needSign, Map<String, Object> params, Map<String, String> headers, ResponseCallback callback) {
        requestWithParams(baseUrl, api, needSign, HttpMethod.METHOD_GET, params, headers, callback);
    }

    /**
     * The only GET overload that forwards a cancellation source; the other GET overloads leave it
     * null.
     */
    public static void get(String baseUrl, String api, boolean needSign, Map<String, Object> params, Map<String, String> headers, CancellationTokenSource source, ResponseCallback callback) {
        requestWithParams(baseUrl, api, needSign, HttpMethod.METHOD_GET, params, headers, source, callback);
    }


    /**
     * Goes through the seven-argument post with null headers and a null source rather than
     * straight to requestWithParams.
     */
    public static void post(String baseUrl, String api, boolean needSign, Map<String, Object> params, ResponseCallback callback) {
        post(baseUrl, api, needSign, params, null, null, callback);
    }


    public static void post(String baseUrl, String api, boolean needSign, Map<String, Object> params, CancellationTokenSource source, ResponseCallback callback) {
        post(baseUrl, api, needSign, params, null, source, callback);
    }

    public static void post(String baseUrl, String api, boolean needSign, Map<String, Object> params, Map<String, String> headers, ResponseCallback callback) {
        requestWithParams(baseUrl, api, needSign, HttpMethod.METHOD_POST, params, headers, callback);
    }

    public static void post(String baseUrl, String api, boolean needSign, Map<String, Object> params, Map<String, String> headers, CancellationTokenSource source, ResponseCallback callback) {
        requestWithParams(baseUrl, api, needSign, HttpMethod.METHOD_POST, params, headers, source, callback);
    }

    /**
     * Same path as post but tagged METHOD_POST_MULTIPART; the params map is passed unchanged, so
     * HttpHelper decides how its values become parts.
     */
    public static void postMultipart(String baseUrl, String api, boolean needSign, Map<String, Object> params, Map<String, String> headers, CancellationTokenSource source, ResponseCallback callback) {
        requestWithParams(baseUrl, api, needSign, HttpMethod.METHOD_POST_MULTIPART, params, headers, source, callback);
    }


    /**
     * Sends a prebuilt JSON string as the body; params is null on this path, so the two body forms
     * are never mixed in one request.
     */
    public static void postJson(String baseUrl, String api, boolean needSign, String json, Map<String, String> headers, CancellationTokenSource source, ResponseCallback callback) {
        requestWithJson(baseUrl, api, needSign, HttpMethod.METHOD_POST_JSON, json, headers, source, callback);
    }

    /**
     * Synchronous counterpart of postJson; the source is still forwarded even though the result is
     * returned directly.
     */
    public static HttpResponse postJsonSync(String baseUrl, String api, boolean needSign, String json, Map<String, String> headers, CancellationTokenSource source) {
        return requestSync(baseUrl, api, needSign, HttpMethod.METHOD_POST_JSON, null, json, headers, source);
    }

    public static HttpResponse postSync(String baseUrl, String api, boolean needSign, Map<String, Object> params) {
        return requestSync(baseUrl, api, needSign, HttpMethod.METHOD_POST, params, null, null, null);
    }


    /**
     * Adapter that supplies a null cancellation source for the overloads that take none.
     */
    private static void requestWithParams(String baseUrl, String api, boolean needSign, int method, Map<String, Object> params, Map<String, String> headers, ResponseCallback callback) {
        requestWithParams(baseUrl, api, needSign, method, params, headers, null, callback);
    }


    private static void requestWithParams(String baseUrl, String api, boolean needSign, int method, Map<String, Object> params, Map<String, String> headers, CancellationTokenSource source, ResponseCallback callback) {
        request(baseUrl, api, needSign, method, params, null, headers, source, callback);
    }


    private static void requestWithJson(String baseUrl, String api, boolean needSign, int method, String json, Map<String, String> headers, CancellationTokenSource source, ResponseCallback callback) {
        request(baseUrl, api, needSign, method, null, json, headers, source, callback);
    }


    /**
     * Builds a fresh HttpParams for each call; the maps are stored by reference, not copied, and
     * arguments not given stay null.
     */
    private static void request(String baseUrl, String api, boolean needSign, int method, Map<String, Object> params, String json, Map<String, String> headers, CancellationTokenSource source, ResponseCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.baseUrl = baseUrl;
        httpParams.api = api;
        httpParams.needSign = needSign;
        httpParams.headers = headers;
        httpParams.params = params;
        httpParams.method = method;
        httpParams.json = json;
        httpParams.source = source;
        HttpHelper.requestAsync(httpParams, callback);
    }


    /**
     * Mirrors request field for field; a field added to one builder and not the other would be
     * missing on only the sync or only the async path.
     */
    private static HttpResponse requestSync(String baseUrl, String api, boolean needSign, int method, Map<String, Object> params, String json, Map<String, String> headers, CancellationTokenSource source) {
        HttpParams httpParams = new HttpParams();
        httpParams.baseUrl = baseUrl;
        httpParams.api = api;
        httpParams.needSign = needSign;
        httpParams.headers = headers;
        httpParams.params = params;
        httpParams.method = method;
        httpParams.json = json;
        httpParams.source = source;
        return HttpHelper.requestSync(httpParams);
    }
}
