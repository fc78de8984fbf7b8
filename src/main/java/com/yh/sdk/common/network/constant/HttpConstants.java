/*
 * Codes that HttpResponse.code takes when a request fails before or apart from the server. The
 * negative values lie outside the range of HTTP status codes. CODE_SERVER_ERROR equals HTTP 500.
 */
package com.yh.sdk.common.network.constant;

public class HttpConstants {

    //请求参数有误
    public static final int CODE_REQUEST_ERROR = -1024;
    //未知的域名
    public static final int CODE_UNKNOWN_HOST = -1023;
    //解析异常
    public static final int CODE_PARSED_ERROR = -1026;
    //请求超时
    public static final int CODE_REQUEST_TIMEOUT = -1025;
    //服务器返回异常
    public static final int CODE_SERVER_ERROR = 500;
    //URL地址无效
    public static final int CODE_URL_INVALID = -1027;
}
