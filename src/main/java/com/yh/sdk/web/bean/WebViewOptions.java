/*
 * Four margin values, one per edge, passed to YHWebView.setMargin.
 */
package com.yh.sdk.web.bean;

public class WebViewOptions {
    public int topMargin;
    public int bottomMargin;
    public int leftMargin;
    public int rightMargin;
}
