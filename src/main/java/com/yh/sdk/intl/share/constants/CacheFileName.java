/*
 * Key names for caching a Twitter OAuth token and its matching token secret.
 */
package com.yh.sdk.intl.share.constants;

/**
 * 配置文件名
 *
 */
public class CacheFileName {

    /**
     * Twitter token的缓存名
     */
    public static final String TWITTER_OAUTH_TOKEN = "share_access_token";
    public static final String TWITTER_OAUTH_TOKEN_SECRET = "share_oauth_token_secret";
}
