/*
 * String constants that name cached entries: the current user's info, and a Twitter OAuth token
 * and its secret.
 */
package com.yh.sdk.intl.user.constant;

public class CacheFileName {
	
	public static final String CURRENT_USER_INFO = "current_user_info";
	public static final String TWITTER_OAUTH_TOKEN = "twitter_oauth_token";
	public static final String TWITTER_OAUTH_TOKEN_SECRET = "twitter_oauth_token_secret";
	
}
