package com.yh.sdk.intl.share.callback;

/**
 * twitter token获取结果回调
 *
 */
public interface TwitterAuthCallback {

    /**
     * twitter token获取成功
     */
    void onTwitterLoginSuccess(String oAuthToken, String oAuthTokenSecret);

    /**
     * twitter token获取失败
     */
    void onTwitterLoginFailure(int code, String msg);

}
