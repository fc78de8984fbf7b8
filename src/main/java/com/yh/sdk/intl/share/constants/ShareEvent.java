/*
 * String names for share events: each call_* name marks a share started on the system sheet or a
 * given platform, the matching *_result name marks its outcome, and one more name marks a Twitter
 * upload to the server that failed.
 */
package com.yh.sdk.intl.share.constants;

/**
 * 分享事件名
 *
 */
public class ShareEvent {

    /* 调用分享 */
    public static final String EVENT_CALL_SYSTEM_SHARE = "call_system_share";
    public static final String EVENT_CALL_FACEBOOK_SHARE = "call_facebook_share";
    public static final String EVENT_CALL_TWITTER_SHARE = "call_twitter_share";
    public static final String EVENT_CALL_LINE_SHARE = "call_line_share";

    /* 分享结果 */
    public static final String EVENT_SYSTEM_SHARE_RESULT = "system_share_result";
    public static final String EVENT_FACEBOOK_SHARE_RESULT = "facebook_share_result";
    public static final String EVENT_TWITTER_SHARE_RESULT = "twitter_share_result";
    public static final String EVENT_LINE_SHARE_RESULT = "line_share_result";

    /* 推特上传到服务端失败 */
    public static final String EVENT_TWITTER_UPLOAD_FAILED = "twitter_share_upload_failed";
}
