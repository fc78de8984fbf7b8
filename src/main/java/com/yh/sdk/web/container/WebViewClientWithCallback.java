/*
 * WebViewClient that overrides no client hooks. It only stores an InvokeLoadUrlCallback through a
 * getter and setter, and the callback stays null until set.
 */
package com.yh.sdk.web.container;

import android.webkit.WebViewClient;

import com.yh.sdk.web.callback.InvokeLoadUrlCallback;

public class WebViewClientWithCallback extends WebViewClient {
    private InvokeLoadUrlCallback mCallback;

    public InvokeLoadUrlCallback getCallback() {
        return mCallback;
    }

    public void setCallback(InvokeLoadUrlCallback callback) {
        mCallback = callback;
    }
}
