/*
 * Twitter OAuth 1.0a endpoints for the request-token, authenticate and access-token steps, plus
 * token invalidation. The HTTP method names are uppercase strings, which is the form an OAuth 1.0a
 * signature base string requires.
 */
package com.yh.sdk.intl.user.constant;

public class TwitterConstants {

	public static final String URL_GET_REQUEST_TOKEN = "https://api.twitter.com/oauth/request_token";
	public static final String URL_GET_ACCESS_TOKEN = "https://api.twitter.com/oauth/access_token";
	public static final String URL_USER_AUTHENTICATE = "https://api.twitter.com/oauth/authenticate";

	public static final String URL_INVALIDATE_TOKEN = "https://api.twitter.com/1.1/oauth/invalidate_token";

	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

}
