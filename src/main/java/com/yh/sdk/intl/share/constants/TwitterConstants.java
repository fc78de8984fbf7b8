/*
 * Holds the POST method name and the Twitter endpoint for invalidating an OAuth token.
 */
package com.yh.sdk.intl.share.constants;

public class TwitterConstants {

    public static final String METHOD_POST = "POST";

    /**
     * Twitter解绑地址
     */
    public static final String URL_INVALIDATE_TOKEN = "https://api.twitter.com/1.1/oauth/invalidate_token";

}
