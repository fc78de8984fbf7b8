/*
 * Contract for handling web resources: cancelling connections, clearing all or expired cache,
 * preloading a URL, and supplying a replacement response for a URL a WebView requests.
 */
package com.yh.sdk.web.manager;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebResponseManager {
    /**
     * 取消所有连接
     */
    void cancelAllConnection();

    /**
     * 清空所有缓存
     */
    void clearAllCache();

    /**
     * 清空过期缓存
     */
    void clearExpiredCache();


    WebResourceResponse preloadResource(String url);

    /**
     * 替换url对应的资源
     */
    WebResourceResponse replaceResource(WebView webView, String url);
}
