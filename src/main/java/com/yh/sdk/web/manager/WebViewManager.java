package com.yh.sdk.web.manager;

import android.content.Intent;

import com.yh.sdk.web.bean.WebViewOptions;
import com.yh.sdk.web.callback.CanGoBackCallback;
import com.yh.sdk.web.callback.CanGoFowardCallback;
import com.yh.sdk.web.callback.CloseWebViewCallback;
import com.yh.sdk.web.callback.FilterHeaderCallback;
import com.yh.sdk.web.callback.InvokeLoadUrlCallback;
import com.yh.sdk.web.callback.WebMessageCallback;

/**
 * 管理WebView
 */
public interface WebViewManager {
    /**
     * 初始化WebViewManager
     */
    void init();

    /**
     * 暂停
     */
    void onPause();

    /**
     * 恢复
     */
    void onResume();

    /**
     * 关闭WebView
     */
    void close();

    /**
     * 显示WebView的状态
     */
    boolean isWebViewShown();

    /**
     * 设置Margin
     */
    void setMargin(WebViewOptions webViewOptions);

    /**
     * 加载网页
     *
     * @param url 加载的url地址
     */
    void loadUrl(String url, InvokeLoadUrlCallback callback);

    /**
     * 预加载网页
     *
     * @param url 加载的url地址
     */
    void preload(String url);

    /**
     * 调用Js代码
     *
     * @param js 调用js代码
     */
    void sendMessage2Web(String js, String message);

    /**
     * 发送消息给Unity
     *
     * @param message 发送给Unity的消息
     */
    void sendMessage2Unity(String message);

    /**
     * 设置过滤header
     *
     * @param url              url
     * @param filterCallback   拦截回调
     */
    void setFilterHeader(String url,  FilterHeaderCallback filterCallback);

    /**
     * 清空缓存
     */
    void clearCache();

    /**
     * 停止加载
     */
    void stopLoading();

    /**
     * 重新加载
     */
    void reload();

    /**
     * 返回上页
     */
    void goBack();

    /**
     * 返回下页
     */
    void goForward();

    /**
     * 是否可以返回上页
     */
    void canGoBack(CanGoBackCallback callback);

    /**
     * 是否可以前进
     */
    void canGoForward(CanGoFowardCallback callback);

    /**
     * 设置WebView消息回调监听器
     *
     * @param callback 设置WebView消息回调监听器
     */
    void setWebMessageCallback(WebMessageCallback callback);

    /**
     * 设置结束后的回调监听器
     *
     * @param callback 设置结束后的回调监听器
     */
    void setCloseViewCallback(CloseWebViewCallback callback);

    /**
     * 调用各个页面的onActivityResult
     *
     * @param requestCode Activity的requestCode
     * @param resultCode  执行Activity的resultCode
     * @param data        需要往WebView返回的数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 销毁资源,释放内存
     */
    void destroy();
}
