/*
 * Fetches the response of the /ip country endpoint and caches it in memory and in a private
 * preferences file. getIPConfig checks the memory field, then the stored file, then the network,
 * unless a refresh sends it straight to the network. requestIpConfig writes each successful result
 * into both caches before passing it on, and doIpRequest makes the HTTP call and retries it on
 * failure.
 */
package com.yh.sdk.intl.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.util.HttpUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.network.callback.BaseResponseCallbackAdapter;

import org.json.JSONObject;

public class IPConfigManager {

    private static final String IP_MODULE = "/ip";
    private static final String IP_CONFIG_PATH = "/apis/v1/country";
    private static final String SP_NAME = "yh_core_ip_config";
    private static final String SP_DATA_KEY = "data";
    private static final int MAX_RETRY_TIME = 3;
    /**
     * Set at construction, so the SDK singleton must already hold its Application when an instance
     * is created.
     */
    private final SharedPreferences mSharedPreferences = YHSDK.sharedInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    private String mIpConfig;

    public void getIPConfig(boolean isRefresh) {
        // Discards both outcomes; this overload only fills the caches.
        getIPConfig(isRefresh, new InnerCallback<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    public void getIPConfig(boolean isRefresh, InnerCallback<String> callback) {
        if (isRefresh) {
            requestIpConfig(callback);
            return;
        }
        // An empty cached string counts as a miss, so a stored "" (from a null data payload)
        // triggers a new request on each call.
        if (!TextUtils.isEmpty(mIpConfig)) {
            callback.onSuccess(mIpConfig);
            return;
        }
        // Loads the file value into the memory field, so after one disk hit later calls are
        // answered from memory.
        mIpConfig = mSharedPreferences.getString(SP_DATA_KEY, null);
        if (!TextUtils.isEmpty(mIpConfig)) {
            callback.onSuccess(mIpConfig);
            return;
        }
        requestIpConfig(callback);
    }

    private void requestIpConfig(InnerCallback<String> callback) {

        doIpRequest(MAX_RETRY_TIME, new InnerCallback<String>() {
            @Override
            public void onSuccess(String data) {
                mIpConfig = data;
                //持久化存储
                mSharedPreferences.edit().putString(SP_DATA_KEY, data).apply();
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    private void doIpRequest(int maxRetry, InnerCallback<String> callback) {
        // Read again on every attempt; if the "YHUtils" entry is missing, optString gives "" and
        // the base becomes just "/ip".
        String urlConfigJson = YHSDK.sharedInstance().getInitOptions().getUrlsJson().optString("YHUtils");
        HttpUtils.get(urlConfigJson + IP_MODULE, IP_CONFIG_PATH, true, new BaseResponseCallbackAdapter() {
            @Override
            public void onGetJsonObjectResponse(JSONObject response, JSONObject data) {
                // A null data object is reported as success with an empty string, not as a
                // failure.
                callback.onSuccess(data != null ? data.toString() : "");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Retries at once, with no delay. Starting from 3, the request is sent up to four
                // times (3, 2, 1, 0) before the last error is reported.
                if (maxRetry > 0) {
                    doIpRequest(maxRetry - 1, callback);
                } else {
                    callback.onFailure(errorCode, errorMsg);
                }
            }
        });
    }
}
