/*
 * Logs each SDK HTTP exchange through CoreLogUtils as an interceptor. The request hook runs before
 * sending and the response hook runs after, with both reading from the HttpURLConnection. Each
 * hook emits an info entry with the URL and trace id, and a debug entry that also carries the
 * x-yh-* headers and the body; separate per-connection switches from the base class gate each
 * entry. All work runs inside runCatching, so a logging failure never reaches the network call.
 */
package com.yh.sdk.intl.network;

import com.yh.sdk.common.network.bean.HttpParams;
import com.yh.sdk.common.network.bean.HttpResponse;
import com.yh.sdk.common.network.impl.HttpInterceptor;
import com.yh.sdk.intl.util.CoreLogUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpLogInterceptor extends BaseHttpLogInterceptor implements HttpInterceptor {

    @Override
    public void requestIntercept(HttpParams httpParams, HttpURLConnection connection) {
        runCatching(() -> {
            // The info and debug checks are independent, so one request can produce both entries,
            // one of them, or neither.
            if (isEnabledRequestInfo(connection)) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", connection.getURL().toString());
                // Request-side values come from getRequestProperties, which holds the headers set
                // on the connection, including those added by HttpSignInterceptor if it ran
                // earlier.
                params.put("traceid", getYHTraceId(connection.getRequestProperties()));
                CoreLogUtils.Log.i("sdk_network_request", params);
            }
            if (isEnableRequestDebug(connection)) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", connection.getURL().toString());
                params.put("traceid", getYHTraceId(connection.getRequestProperties()));
                params.put("header", getYHHeaders(connection.getRequestProperties()));
                // Decodes the raw body bytes with the platform default charset.
                params.put("body", httpParams.body != null ? new String(httpParams.body) : null);
                CoreLogUtils.Log.d("sdk_network_request", params);
            }
        });
    }

    @Override
    public void responseIntercept(HttpResponse response, HttpURLConnection connection) {
        runCatching(() -> {
            if (isEnabledResponseInfo(connection)) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", connection.getURL().toString());
                // Response-side values come from getHeaderFields, which holds what the server
                // returned rather than what was sent.
                params.put("traceid", getYHTraceId(connection.getHeaderFields()));
                params.put("status_code", response.code);
                CoreLogUtils.Log.i("sdk_network_response", params);
            }
            if (isEnabledResponseDebug(connection)) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", connection.getURL().toString());
                params.put("traceid", getYHTraceId(connection.getHeaderFields()));
                params.put("status_code", response.code);
                params.put("header", getYHHeaders(connection.getHeaderFields()));
                params.put("body", response.body);
                CoreLogUtils.Log.d("sdk_network_response", params);
            }
        });
    }

    /**
     * Catches Throwable, not just Exception, and logs only its toString, so even errors inside the
     * logging code are reported as a single info line.
     */
    private void runCatching(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            CoreLogUtils.Log.i("http_interceptor_log_error", t.toString());
        }
    }

    /**
     * Returns null when the header map is null or has no x-yh-traceid entry.
     */
    private String getYHTraceId(Map<String, List<String>> headers) {
        if (headers == null) {
            return null;
        }
        List<String> traceHeaders = headers.get(YHHttpHeaders.YH_TRACE_ID);
        String traceIds = null;
        if (traceHeaders != null) {
            StringBuilder result = new StringBuilder();
            for (String header : traceHeaders) {
                result.append(header).append(" ");
            }
            // Joins all values with spaces and drops the trailing one, so ["a", "b"] becomes "a
            // b". An empty list would make substring(0, -1) throw, and runCatching would then log
            // that.
            traceIds = result.substring(0, result.length() - 1);
        }
        return traceIds;
    }

    private Map<String, String> getYHHeaders(Map<String, List<String>> headers) {
        // Stays null when no header matches, so the debug entry then logs "header" as null rather
        // than as an empty map.
        Map<String, String> result = null;
        if (headers != null) {
            for (String key : headers.keySet()) {
                // The prefix check lowercases the key, so "X-YH-Date" matches. The null key that
                // getHeaderFields uses for the status line is skipped.
                if (key != null && key.toLowerCase().startsWith("x-yh-")) {
                    if (result == null) {
                        result = new HashMap<>();
                    }
                    List<String> headerItem = headers.get(key);
                    String value = null;
                    if (headerItem != null) {
                        StringBuilder builder = new StringBuilder();
                        for (String headerValue : headerItem) {
                            builder.append(headerValue).append(" ");
                        }
                        // Joins multiple values with single spaces in the same way as
                        // getYHTraceId.
                        value = builder.substring(0, builder.length() - 1);
                    }
                    result.put(key, value);
                }
            }
        }
        return result;
    }
}
