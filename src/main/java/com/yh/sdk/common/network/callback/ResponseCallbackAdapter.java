/*
 * Gives an empty body to each of the four ResponseCallback methods, so a subclass overrides only
 * the ones it needs.
 */
package com.yh.sdk.common.network.callback;

/**
 * 空实现，可以按需实现 {@link ResponseCallback} 部分方法
 **/
public class ResponseCallbackAdapter implements ResponseCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onSucceed(String body) {
    }

    @Override
    public void onFailed(int code, Throwable tr) {
    }

    @Override
    public void onFinish() {
    }
}
