/*
 * Event names handed to PushLogUtils when push failures are logged.
 */
package com.yh.sdk.intl.push.constant;

/**
 * 推送上报事件
 */
public class PushLogEvent {
    public static final String EVENT_PUSH_GET_REG_ID_FAILURE = "event_push_get_reg_id_failure";
    public static final String EVENT_PUSH_REQUEST_FAILURE = "event_push_request_failure";
}
