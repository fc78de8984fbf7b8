package com.yh.sdk.common.network.callback;

/**
 * 请求响应的回调
 **/
public interface ResponseCallback {
    void onStart();

    /**
     * 用于请求成功的回调，数据格式: String， 将请求结果转为String 后的返回
     *
     * @param string 请求接口的结果
     */
    void onSucceed(String string);

    /**
     * 请求失败的回调
     *
     * @param code 请求失败的错误码
     * @param tr   请求抛出的异常信息
     */
    void onFailed(int code, Throwable tr);

    /**
     * Takes no arguments. The shown base callbacks leave both lifecycle hooks empty.
     */
    void onFinish();
}
