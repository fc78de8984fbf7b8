/*
 * Result callback: onSuccess with the data, or onFailure with a code and message.
 */
package com.yh.sdk.common.callback;

public interface InnerCallback<Data> {
    void onSuccess(Data data);
    void onFailure(int errorCode, String errorMsg);
}
