package com.yh.sdk.common.network.bean;

import android.text.TextUtils;

import bolts.CancellationTokenSource;

import java.util.Map;

public class HttpParams {
    public byte[] body;
    public String baseUrl;
    public String api;
    public Map<String, Object> params;
    public String json;
    public Map<String, String> headers;
    public CancellationTokenSource source;
    public boolean needSign;
    public int method;


    /**
     * Appends api to baseUrl with no separator, so one of them must carry the slash. An empty or
     * null api returns baseUrl unchanged.
     */
    public String getUrl() {
        String url = baseUrl;
        if (!TextUtils.isEmpty(api)) {
            url += api;
        }
        return url;
    }
}
