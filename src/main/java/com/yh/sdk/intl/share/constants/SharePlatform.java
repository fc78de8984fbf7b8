package com.yh.sdk.intl.share.constants;

/**
 * 分享平台，系统分享 and 指定平台分享
 *
 */
public class SharePlatform {

    /**
     * 系统分享
     */
    public static final int SYSTEM = 0;

    /**
     * Twitter分享
     */
    public static final int TWITTER = 100;

    /**
     * Facebook 分享
     */
    public static final int FACEBOOK = 101;

    /**
     * Line 分享
     */
    public static final int LINE = 102;

}
