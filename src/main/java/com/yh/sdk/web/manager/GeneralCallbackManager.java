/*
 * Process-wide singleton, created eagerly, that holds three listeners: header filter, web message
 * and close. Each starts as a no-op default, so its getter returns non-null unless a setter is
 * passed null. A setter replaces the single listener outright, since there is no list of
 * registrations.
 */
package com.yh.sdk.web.manager;

import com.yh.sdk.web.callback.CloseWebViewCallback;
import com.yh.sdk.web.callback.DefaultCloseWebViewCallback;
import com.yh.sdk.web.callback.DefaultFilterHeaderCallback;
import com.yh.sdk.web.callback.DefaultWebMessageCallback;
import com.yh.sdk.web.callback.FilterHeaderCallback;
import com.yh.sdk.web.callback.WebMessageCallback;

public class GeneralCallbackManager {
    /**
     * Being created in the static initializer means getInstance needs no lazy-creation check.
     */
    private static GeneralCallbackManager sInstance = new GeneralCallbackManager();

    private FilterHeaderCallback mFilterHeaderCallback = new DefaultFilterHeaderCallback();
    private WebMessageCallback mWebMessageCallback = new DefaultWebMessageCallback();
    private CloseWebViewCallback mCloseWebViewCallback = new DefaultCloseWebViewCallback();

    public static GeneralCallbackManager getInstance() {

        return sInstance;
    }

    public FilterHeaderCallback getFilterHeaderCallback() {
        return mFilterHeaderCallback;
    }

    public void setFilterHeaderCallback(FilterHeaderCallback filterHeaderCallback) {
        mFilterHeaderCallback = filterHeaderCallback;
    }

    public WebMessageCallback getWebMessageCallback() {
        return mWebMessageCallback;
    }

    public void setWebMessageCallback(WebMessageCallback webMessageCallback) {
        mWebMessageCallback = webMessageCallback;
    }

    public CloseWebViewCallback getCloseViewCallback() {
        return mCloseWebViewCallback;
    }

    public void setCloseViewCallback(CloseWebViewCallback closeViewCallback) {
        mCloseWebViewCallback = closeViewCallback;
    }
}
