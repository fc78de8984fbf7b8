package com.yh.sdk.intl.push.constant;

/**
 * 推送标准Tag
 */
public class PushTag {
    /**
     * 所有FCM都标准TAG
     */
    public static final String FCM = "_fcm_all";
}
