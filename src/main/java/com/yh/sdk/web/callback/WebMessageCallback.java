/*
 * Listener that receives plain string messages from the web view.
 */
package com.yh.sdk.web.callback;

/**
 * 接收WebView消息回调
 */
public interface WebMessageCallback {
    void onReceiveWebMessage(String message);
}
