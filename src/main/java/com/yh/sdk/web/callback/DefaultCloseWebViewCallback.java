/*
 * No-op close listener, GeneralCallbackManager's default until it is replaced.
 */
package com.yh.sdk.web.callback;

public class DefaultCloseWebViewCallback implements CloseWebViewCallback {
    @Override
    public void onCloseWebView() {

    }
}
