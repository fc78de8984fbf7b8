/*
 * Static facade over the web view manager: every method looks up the manager singleton through
 * getWebViewManager and passes its arguments on unchanged, so the class holds no state of its own.
 * Callers use it to load or preload URLs, adjust margins, push messages to the page, navigate
 * history and tear the view down. Bridge callbacks send results back to pages through
 * sendMessage2Web, and WebViewPlugin drives onPause and onResume from the activity lifecycle.
 */
package com.yh.sdk.web;

import com.yh.sdk.web.bean.WebViewOptions;
import com.yh.sdk.web.callback.CanGoBackCallback;
import com.yh.sdk.web.callback.CanGoFowardCallback;
import com.yh.sdk.web.callback.CloseWebViewCallback;
import com.yh.sdk.web.callback.FilterHeaderCallback;
import com.yh.sdk.web.callback.InvokeLoadUrlCallback;
import com.yh.sdk.web.callback.WebMessageCallback;
import com.yh.sdk.web.manager.WebViewManager;
import com.yh.sdk.web.manager.impl.WebViewManagerImpl;

/**
 * web页面插件
 */
public class YHWebView {

    public static void init() {
        // Forwards only to the manager's init; bridge modules are registered separately in
        // WebViewPlugin.init.
        getWebViewManager().init();
    }

    /**
     * 预加载webview
     */
    public static void preload(String url) {
        getWebViewManager().preload(url);
    }

    /**
     * 加载url
     *
     * @param targetUrl
     * @param invokeLoadUrlCallback
     */
    public static void loadUrl(String targetUrl, InvokeLoadUrlCallback invokeLoadUrlCallback) {
        getWebViewManager().loadUrl(targetUrl, invokeLoadUrlCallback);
    }

    /**
     * 设置webview边距
     *
     * @param webViewOptions
     */
    public static void setMargin(WebViewOptions webViewOptions) {
        getWebViewManager().setMargin(webViewOptions);
    }

    /**
     * 发送消息给web
     *
     * @param messageType
     * @param message
     */
    public static void sendMessage2Web(String messageType, String message) {
        // InvokeMessage callbacks call this with the page's callback name as messageType and a
        // JSON string holding a success flag as message.
        getWebViewManager().sendMessage2Web(messageType, message);
    }

    /**
     * 设置过滤header信息
     *
     * @param key
     * @param cb
     */
    public static void setFilterHeader(String key, FilterHeaderCallback cb) {
        getWebViewManager().setFilterHeader(key, cb);
    }

    /**
     * 设置web消息回调
     *
     * @param webMessageCallback
     */
    public static void setWebMessageCallback(WebMessageCallback webMessageCallback) {
        getWebViewManager().setWebMessageCallback(webMessageCallback);

    }

    /**
     * 销毁webView，断开连接的释放资源
     */
    public static void destroy() {
        getWebViewManager().destroy();
    }

    /**
     * 关闭WebView
     */
    public static void closeWebView() {
        getWebViewManager().close();
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        getWebViewManager().clearCache();
    }

    /**
     * 重新加载
     */
    public static void reload() {
        getWebViewManager().reload();
    }

    /**
     * 停止加载
     */
    public static void stopLoading() {
        getWebViewManager().stopLoading();
    }

    /**
     * 退后访问web历史记录
     */
    public static void goBack() {
        getWebViewManager().goBack();
    }

    /**
     * 前进访问web历史记录
     */
    public static void goForward() {
        getWebViewManager().goForward();
    }

    /**
     * 询问webView是否可以后退(goBack)
     */
    public static void canGoBack(CanGoBackCallback callback) {
        // The answer arrives later through the callback instead of being returned, unlike
        // isWebViewShown, which answers synchronously.
        getWebViewManager().canGoBack(callback);
    }

    /**
     * 询问webView是否可以前进(goForward)
     */
    public static void canGoForward(CanGoFowardCallback callback) {
        getWebViewManager().canGoForward(callback);
    }

    public static void setCloseViewCallback(CloseWebViewCallback callback){
        getWebViewManager().setCloseViewCallback(callback);
    }

    /**
     * Looks the singleton up on every call instead of caching it, so all the static methods act on
     * whatever instance WebViewManagerImpl.getInstance returns.
     */
    private static WebViewManager getWebViewManager() {
        return WebViewManagerImpl.getInstance();
    }

    /**
     * WebViewPlugin calls this and onResume so that the manager follows the host activity's pause
     * and resume.
     */
    public static void onPause() {
        getWebViewManager().onPause();
    }

    public static void onResume() {
        getWebViewManager().onResume();
    }

    public static boolean isWebViewShown() {
        return getWebViewManager().isWebViewShown();
    }

}
