/*
 * String identifiers for the user manager and for the Facebook, Google, Huawei, Twitter and LINE
 * login managers. These cover the third-party channels in LoginType; guest, phone and relay code
 * have no entry.
 */
package com.yh.sdk.intl.user.constant;

public class ManagerType {
	
	public static final String USER_MANAGER = "UserManager";
	public static final String FACEBOOK_LOGIN_MANAGER = "FacebookLoginManager";
	public static final String GOOGLE_LOGIN_MANAGER = "GoogleLoginManager";
	public static final String HUAWEI_LOGIN_MANAGER = "HuaweiLoginManager";
	public static final String TWITTER_LOGIN_MANAGER = "TwitterLoginManager";
	public static final String LINE_LOGIN_MANAGER = "LineLoginManager";
	
}
