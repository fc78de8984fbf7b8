/*
 * Event name strings. One marks that a third-party logout was invoked. Facebook, Google, Twitter
 * and LINE each get three: a login call, a login result callback and a logout call. Huawei has no
 * entry here, even though LoginType and ManagerType list it.
 */
package com.yh.sdk.intl.user.constant;

public class UserEvent {
	
	public static final String THIRD_LOGOUT_INVOKED = "third_logout_invoked";

	/**
	 * Each value is the constant name in lower case without the EVENT_ prefix. The strings
	 * therefore stay distinct only as long as the names do.
	 */
	public static final String EVENT_CALL_FACEBOOK_LOGIN = "call_facebook_login";
	public static final String EVENT_FACEBOOK_RESULT_CALLBACK = "facebook_result_callback";
	public static final String EVENT_CALL_FACEBOOK_LOGOUT = "call_facebook_logout";
	public static final String EVENT_CALL_GOOGLE_LOGIN = "call_google_login";
	public static final String EVENT_GOOGLE_RESULT_CALLBACK = "google_result_callback";
	public static final String EVENT_CALL_GOOGLE_LOGOUT = "call_google_logout";
	public static final String EVENT_CALL_TWITTER_LOGIN = "call_twitter_login";
	public static final String EVENT_TWITTER_RESULT_CALLBACK = "twitter_result_callback";
	public static final String EVENT_CALL_TWITTER_LOGOUT = "call_twitter_logout";
	public static final String EVENT_CALL_LINE_LOGIN = "call_line_login";
	public static final String EVENT_LINE_RESULT_CALLBACK = "line_result_callback";
	public static final String EVENT_CALL_LINE_LOGOUT = "call_line_logout";

}
