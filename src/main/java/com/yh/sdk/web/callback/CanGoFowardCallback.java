/*
 * Receives whether the web view can move forward in history.
 */
package com.yh.sdk.web.callback;

/**
 * 是否可以向前
 */
public interface CanGoFowardCallback {
    void canGoForward(boolean canGoForward);
}
