/*
 * HttpClientImpl calls requestIntercept after the headers and any form or JSON body are set but
 * before they are written. It calls responseIntercept after the reply is read and before
 * disconnect.
 */
package com.yh.sdk.common.network.impl;

import com.yh.sdk.common.network.bean.HttpParams;
import com.yh.sdk.common.network.bean.HttpResponse;

import java.net.HttpURLConnection;

public interface HttpInterceptor {
    void requestIntercept(HttpParams params, HttpURLConnection connection);

    void responseIntercept(HttpResponse httpResponse, HttpURLConnection connection);
}
