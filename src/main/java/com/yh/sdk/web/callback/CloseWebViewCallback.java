/*
 * Listener for a web view close event, carrying no data.
 */
package com.yh.sdk.web.callback;

public interface CloseWebViewCallback {
    void onCloseWebView();
}
