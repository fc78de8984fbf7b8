/*
 * Static entry points that turn plain calls into YHWebView calls, pairing each asynchronous
 * request with a fresh Unity callback object so that results return through
 * UnityWrapper.sendMessage. Margins arrive as floats and are packed into a new WebViewOptions
 * before being handed on.
 */
package com.yh.sdk.web.wrapper;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.web.YHWebView;
import com.yh.sdk.web.bean.WebViewOptions;

public class UnityWebViewWrapper {


  public static void loadUrl(String url) {
    YHWebView.loadUrl(url, new UnityInvokeLoadUrlCallback());
  }


  public static void setFilterHeader(String filterHeader) {
    YHWebView.setFilterHeader(filterHeader, new UnityFilterHeaderCallback());
  }


  public static void setWebMessageCallback() {
    YHWebView.setWebMessageCallback(new UnityWebMessageCallback());
  }


  public static void sendMessage2Web(String eventName, String params) {
    YHWebView.sendMessage2Web(eventName, params);
  }


  /**
   * Each float is cast to int, which drops the fraction toward zero, so 12.9 becomes 12 and -0.5
   * becomes 0.
   */
  public static void setMargin(float topMargin, float leftMargin, float bottomMargin, float rightMargin) {
    WebViewOptions options = new WebViewOptions();
    options.leftMargin = (int) leftMargin;
    options.rightMargin = (int) rightMargin;
    options.topMargin = (int) topMargin;
    options.bottomMargin = (int) bottomMargin;
    YHWebView.setMargin(options);
  }


  public static void canGoBack() {
    YHWebView.canGoBack(new UnityCanGoBackCallback());
  }


  public static void canGoForward() {
    YHWebView.canGoForward(new UnityCanGoForwardCallback());
  }


  public static void clearCache() {
    YHWebView.clearCache();
    // The Unity notice is sent right after YHWebView.clearCache returns, with an empty payload and
    // no success flag.
    UnityWrapper.sendMessage("OnClearWebviewCache", "");
  }

  public static void setCloseWebViewCallback(){
    YHWebView.setCloseViewCallback(new UnityCloseWebViewCallback());
  }

}
