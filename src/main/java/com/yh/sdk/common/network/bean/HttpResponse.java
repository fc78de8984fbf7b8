/*
 * Result of one request; code starts as CODE_REQUEST_ERROR, so a response never filled in reads as
 * failed.
 */
package com.yh.sdk.common.network.bean;

import com.yh.sdk.common.network.constant.HttpConstants;

public class HttpResponse {
    public String body;
    public String error;
    public int code = HttpConstants.CODE_REQUEST_ERROR;
}
