/*
 * Sends blocking HTTP requests with HttpURLConnection and returns the status code together with
 * the whole response body, decoded as UTF-8. The two doPost overloads and doGet only choose the
 * method, content type and body or query string. All three then go through send, which opens a new
 * connection for each call, writes the body if there is one, reads the status and body, and
 * disconnects in every case. Each call blocks its thread for up to the connect and read timeouts.
 */
package com.netease.is.transfer.utils;

import com.alibaba.fastjson.JSONObject;
import com.netease.is.transfer.constant.HttpClientResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls to the remote service; the answer carries the status code and the raw body
 * (the error body on a failure status).
 */
public class HttpClientUtils {
    /**
     * Applied to both the connect phase and each read, so one call can wait this long more than
     * once.
     */
    private static final int TIMEOUT_MS = 10000;

    public static HttpClientResponse doPost(String url, JSONObject json) throws Exception {
        return send("POST", url, "application/json;charset=UTF-8", json.toJSONString());
    }

    public static HttpClientResponse doPost(String url, String body) throws Exception {
        return send("POST", url, "text/plain;charset=UTF-8", body);
    }

    public static HttpClientResponse doGet(String url, Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The "&" separator is added only from the second pair on, and a null value is
                // sent as empty. For example, {a=1, b=null} gives "a=1&b=" in the map's iteration
                // order.
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        return send("GET", full, null, null);
    }

    private static HttpClientResponse send(String method, String url, String contentType, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Only a non-null body turns on output and sets the content type. doGet passes null
            // for both, so nothing is written.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Status 400 and above is read from the error stream. That stream may be null, which
            // leaves the returned body empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[4096];
                    // Keeps copying 4 KB chunks until read reports the end of the stream.
                    for (int n; (n = stream.read(chunk)) > 0; ) {
                        buf.write(chunk, 0, n);
                    }
                }
            }
            return new HttpClientResponse(code, buf.toString("UTF-8"));
        } finally {
            // Runs on success and on any exception, so the connection is released on every path.
            conn.disconnect();
        }
    }
}
