/*
 * Passes the URL given on filter-header completion straight to UnityWrapper.sendMessage under the
 * name "OnFilterHeaderFinished".
 */
package com.yh.sdk.web.wrapper;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.web.callback.FilterHeaderCallback;

public class UnityFilterHeaderCallback implements FilterHeaderCallback {

  @Override
  public void onFilterHeaderFinished(String url) {
    UnityWrapper.sendMessage("OnFilterHeaderFinished", url);
  }

}
