/*
 * Relays the can-go-forward flag through UnityWrapper.sendMessage as "OnCanGoForward", turning the
 * boolean into "true" or "false".
 */
package com.yh.sdk.web.wrapper;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.web.callback.CanGoFowardCallback;

public class UnityCanGoForwardCallback implements CanGoFowardCallback {

  @Override
  public void canGoForward(boolean canGoForward) {
    UnityWrapper.sendMessage("OnCanGoForward", canGoForward+ "");
  }
}
