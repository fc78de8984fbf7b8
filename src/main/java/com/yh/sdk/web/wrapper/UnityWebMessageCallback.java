/*
 * Hands each web page message string unchanged to UnityWrapper.sendMessage, using
 * "OnReceiveWebMessage" as the event name.
 */
package com.yh.sdk.web.wrapper;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.web.callback.WebMessageCallback;

public class UnityWebMessageCallback implements WebMessageCallback {

  @Override
  public void onReceiveWebMessage(String message) {
    UnityWrapper.sendMessage("OnReceiveWebMessage", message);
  }

}
