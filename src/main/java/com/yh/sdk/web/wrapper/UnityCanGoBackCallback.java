/*
 * Forwards the can-go-back result to UnityWrapper as the string "true" or "false" under
 * "OnCanGoBack".
 */
package com.yh.sdk.web.wrapper;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.web.callback.CanGoBackCallback;

public class UnityCanGoBackCallback implements CanGoBackCallback {

  @Override
  public void canGoBack(boolean canGoBack) {
    UnityWrapper.sendMessage("OnCanGoBack", canGoBack + "");
  }
}
