package com.facebook.react.modules.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Body React Native's networking sends for an upload: it wraps the request body built from the
 * form data, which stays reachable through getRequestBody.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody mRequestBody;

    public ProgressRequestBody(RequestBody requestBody) {
        mRequestBody = requestBody;
    }

    public RequestBody getRequestBody() {
        return mRequestBody;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        mRequestBody.writeTo(sink);
    }
}
