/*
 * Receives whether the web view has history to go back to.
 */
package com.yh.sdk.web.callback;

/**
 * 是否可以返回
 */
public interface CanGoBackCallback {
    void canGoBack(boolean canGoBack);
}
