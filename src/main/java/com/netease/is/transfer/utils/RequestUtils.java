package com.netease.is.transfer.utils;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

public class RequestUtils {
    private static final String APP_ID_HEADER = "appId";

    /** The app id the client sent in the "appId" header; null when absent. */
    public static String getAppIdFromHeader(HttpServletRequest request) {
        return request == null ? null : request.getHeader(APP_ID_HEADER);
    }

    /** A payload is valid when it carries at least one field. */
    public static boolean isValidate(JSONObject json) {
        return json != null && !json.isEmpty();
    }
}
