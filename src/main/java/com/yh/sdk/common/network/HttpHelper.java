/*
 * Static entry point for HTTP requests, backed by one lazily created HttpClientImpl. Both request
 * paths check the URL with isValidUrl and route through dispatchRequestAction, which picks the
 * client call from params.method. requestSync does this on the caller's thread and returns the
 * response as is. requestAsync chains bolts tasks: onStart and the URL check on the UI thread, the
 * request on the background executor, then onSucceed or onFailed and finally onFinish back on the
 * UI thread.
 */
package com.yh.sdk.common.network;

import android.text.TextUtils;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.yh.sdk.common.constant.HttpMethod;
import com.yh.sdk.common.network.bean.HttpParams;
import com.yh.sdk.common.network.bean.HttpResponse;
import com.yh.sdk.common.network.bean.NetworkException;
import com.yh.sdk.common.network.callback.ResponseCallback;
import com.yh.sdk.common.network.constant.HttpConstants;
import com.yh.sdk.common.network.impl.HttpClientImpl;
import com.yh.sdk.common.network.impl.HttpInterceptor;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

/**
 * -------------------------------
 * 描述：http访问的封装类
 * -------------------------------
 */
public class HttpHelper {
    private final IHttpClient mHttpClient;

    /**
     * The JVM initialises Holder once, on first use and under class-initialisation locking, so the
     * client is built only when a static method is first called.
     */
    private static class Holder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    private HttpHelper() {
        mHttpClient = new HttpClientImpl();
    }

    public static void addHttpInterceptor(HttpInterceptor interceptor) {
        Holder.INSTANCE.mHttpClient.addHttpInterceptor(interceptor);
    }

    public static void requestAsync(HttpParams params, ResponseCallback callback) {
        Holder.INSTANCE.realRequestAsync(params, callback);
    }

    /**
     * Runs on the calling thread. An invalid URL returns code -1027 instead of throwing; an
     * unknown method value throws IllegalArgumentException.
     */
    public static HttpResponse requestSync(HttpParams params) {
        // The client's response, even null, is returned unchanged, whereas the async path turns a
        // null response into an error.
        if (isValidUrl(params.getUrl())) {
            return Holder.INSTANCE.dispatchRequestAction(params);
        } else {
            HttpResponse response = new HttpResponse();

            response.code = HttpConstants.CODE_URL_INVALID;
            response.error = "request url is invalid";
            return response;
        }
    }

    private void realRequestAsync(final HttpParams httpParams, final ResponseCallback callback) {
        // Cancellation works only through params.source; without one a private source is made that
        // no caller can cancel.
        CancellationTokenSource tokenSource = httpParams.source;
        if (tokenSource == null) {
            tokenSource = new CancellationTokenSource();
        }

        // start on the UI thread, request in the background, deliver the result on the UI thread
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // onStart runs before validation, so an invalid URL still produces onStart, then
                // onFailed with the URL-invalid code.
                callback.onStart();
                if (isValidUrl(httpParams.getUrl())) {
                    return null;
                } else {
                    throw new NetworkException(HttpConstants.CODE_URL_INVALID, "request url is invalid");
                }
            }
        }, Task.UI_THREAD_EXECUTOR, tokenSource.getToken())
                .onSuccess(new Continuation<Void, String>() {
                    @Override
                    public String then(Task<Void> task) throws Exception {
                        if (task.isCancelled()) {
                            return null;
                        }
                        // Blocking call on the background executor; any exception from it,
                        // including IllegalArgumentException for an unknown method, faults the
                        // task and reaches onFailed with CODE_REQUEST_ERROR.
                        HttpResponse response = dispatchRequestAction(httpParams);
                        if (response == null) {
                            throw new NetworkException(HttpConstants.CODE_REQUEST_ERROR, "response is null");
                        }
                        // Only exactly 200 counts as success; e.g. 201 or 204 is reported through
                        // onFailed with that code and the response's error text.
                        if (response.code != HttpURLConnection.HTTP_OK) {
                            throw new NetworkException(response.code, response.error);
                        }
                        return response.body;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                // A chain cancelled through the token, e.g. before the first step ran, skips both
                // onSucceed and onFailed.
                if (task.isCancelled()) {
                    return null;
                }
                // NetworkException carries its own code, so an invalid URL or a non-200 status
                // keeps its specific code; any other error falls back to CODE_REQUEST_ERROR.
                if (task.isFaulted()) {
                    if (task.getError() instanceof NetworkException) {
                        NetworkException e = (NetworkException) task.getError();
                        callback.onFailed(e.getCode(), e);
                    } else {
                        callback.onFailed(HttpConstants.CODE_REQUEST_ERROR, task.getError());
                    }
                } else {
                    String response = task.getResult();
                    callback.onSucceed(response);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (task.isCancelled()) {
                    return null;
                }
                // Errors seen here come from onSucceed or onFailed themselves; they are only
                // printed, and onFinish still runs.
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                }
                callback.onFinish();
                return null;
            }
        });
    }

    private static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    private HttpResponse dispatchRequestAction(HttpParams params) {
        switch (params.method) {
            case HttpMethod.METHOD_GET:
                return this.mHttpClient.get(params);
            case HttpMethod.METHOD_POST:
                return this.mHttpClient.post(params);
            case HttpMethod.METHOD_POST_JSON:
                return this.mHttpClient.postJson(params);
            case HttpMethod.METHOD_POST_MULTIPART:
                return this.mHttpClient.postMultipart(params);
            default:
                throw new IllegalArgumentException("Unexpected request method value: " + params.method);
        }
    }
}
