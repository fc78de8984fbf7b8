/*
 * Integer codes for each login channel, of the kind UserInfo stores in loginType. The values skip
 * 12 and 18, so compare against these constants instead of assuming a contiguous range.
 */
package com.yh.sdk.intl.user.constant;

public class LoginType {
	
	public static final int GOOGLE = 10;
	public static final int HUAWEI = 11;
	public static final int FACEBOOK = 13;
	public static final int TWITTER = 14;
	public static final int LINE = 15;

	public static final int GUEST = 16;
	public static final int PHONE = 17;
	public static final int RELAY_CODE = 19;
	
}
