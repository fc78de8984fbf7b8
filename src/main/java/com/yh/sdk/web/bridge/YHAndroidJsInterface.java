/*
 * Object exposed to page scripts. Both methods carry @JavascriptInterface so that pages can call
 * them.
 */
package com.yh.sdk.web.bridge;

import android.webkit.JavascriptInterface;

import com.yh.sdk.web.manager.impl.WebViewManagerImpl;

/**
 * 为webview添加的桥梁类，web可调用该类方法进行native的交互，必须在webview初始化时调用
 * WebViewJavascriptBridge.addYHJSInterface(this);
 */
public class YHAndroidJsInterface {

    @JavascriptInterface
    public void sendMessage2Unity(String message) {
        WebViewManagerImpl.getInstance().sendMessage2Unity(message);
    }

    @JavascriptInterface
    public void sendMessage2Native(String data) {
        InvokeMessage invokeMessage = InvokeMessage.fromJsonString(data);
        if (invokeMessage != null) {
            WebViewJavascriptBridge.invokeMethod(invokeMessage);
        }
    }


}
