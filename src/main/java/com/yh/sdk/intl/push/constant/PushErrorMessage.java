/*
 * Message strings passed with the YHPushCode failure codes to push callbacks and the failure log.
 */
package com.yh.sdk.intl.push.constant;

/**
 * 推送错误信息
 */
public class PushErrorMessage {
    public static final String REG_ID_EMPTY = "reg id is empty";
    public static final String FAIL_TO_GET_REG_ID = "fail to get reg id";
    public static final String ALIAS_EMPTY = "alias is empty";
    public static final String TAG_EMPTY = "tag is empty";
    public static final String TAG_FORMAT_INVALID = "tag format invalid";
    /**
     * Used when alias binding is tried before any registration id has been received.
     */
    public static final String REG_ID_UNREGISTERED = "reg_id_unregistered";
    public static final String UNREGISTERED_OR_UNBOUND = "unregistered or unbound";
    public static final String DEVICE_UNSUPPORTED = "device unsupported";
    public static final String CHANNEL_UNSUPPORTED = "channel unsupported";
}
