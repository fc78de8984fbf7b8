/*
 * Integer request-kind codes: GET 10, three POST variants 11–13, download 16.
 */
package com.yh.sdk.common.constant;

public class HttpMethod {
    public static final int METHOD_GET = 10;
    public static final int METHOD_POST = 11;
    public static final int METHOD_POST_JSON = 12;
    public static final int METHOD_POST_MULTIPART = 13;
    public static final int METHOD_DOWNLOAD = 16;
}
