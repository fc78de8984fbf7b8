/*
 * Listener for page start and page finish, each reporting a WebErrorEntity.
 */
package com.yh.sdk.web.callback;

import com.yh.sdk.web.bean.WebErrorEntity;

public interface InvokeLoadUrlCallback {
    void onPageStart(WebErrorEntity webErrorEntity);

    void onPageFinished(WebErrorEntity webErrorEntity);
}
