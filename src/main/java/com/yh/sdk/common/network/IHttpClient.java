package com.yh.sdk.common.network;

import com.yh.sdk.common.network.bean.HttpParams;
import com.yh.sdk.common.network.bean.HttpResponse;
import com.yh.sdk.common.network.impl.HttpInterceptor;

/**
 * Transport behind HttpHelper; each method blocks and returns the response, and requestAsync
 * reports a null result as -1024.
 */
public interface IHttpClient {
    /**
     * Executes a GET request
     */
    HttpResponse get(HttpParams params);

    /**
     * Executes a POST request
     */
    HttpResponse post(HttpParams params);

    /**
     * Executes a POST request with a JSON body
     */
    HttpResponse postJson(HttpParams params);

    /**
     * Executes a multipart POST request
     */
    HttpResponse postMultipart(HttpParams params);

    void addHttpInterceptor(HttpInterceptor interceptor);
}
