/*
 * Success and failure hooks that a native handler calls to answer a page.
 */
package com.yh.sdk.web.bridge;

import org.json.JSONObject;

public interface CallbackFunction {
    void onSuccess(JSONObject data);
    void onFailed(JSONObject data);
}
