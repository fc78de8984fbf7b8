/*
 * Reports page start and finish to UnityWrapper as "OnPageStart" and "OnPageFinished", each
 * carrying the entity's toJson() text; a null WebErrorEntity is sent as "{}" instead, so a missing
 * entity still yields a JSON object string.
 */
package com.yh.sdk.web.wrapper;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.web.bean.WebErrorEntity;
import com.yh.sdk.web.callback.InvokeLoadUrlCallback;

public class UnityInvokeLoadUrlCallback implements InvokeLoadUrlCallback {

  @Override
  public void onPageFinished(WebErrorEntity webErrorEntity) {
    UnityWrapper.sendMessage("OnPageFinished", webErrorEntity == null ? "{}" : webErrorEntity.toJson());
  }

  @Override
  public void onPageStart(WebErrorEntity webErrorEntity) {
    UnityWrapper.sendMessage("OnPageStart", webErrorEntity == null ? "{}" :webErrorEntity.toJson());
  }

}
