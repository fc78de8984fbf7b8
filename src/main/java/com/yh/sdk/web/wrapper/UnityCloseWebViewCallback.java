/*
 * Tells UnityWrapper that the web view closed by sending "OnCloseWebView" with an empty payload.
 */
package com.yh.sdk.web.wrapper;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.web.callback.CloseWebViewCallback;

public class UnityCloseWebViewCallback implements CloseWebViewCallback {

  @Override
  public void onCloseWebView() {
    UnityWrapper.sendMessage("OnCloseWebView", "");
  }
}
