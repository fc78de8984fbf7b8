/*
 * Integer result codes for account operations. The negative codes are named for local conditions
 * such as network failure, parse failure or empty input. 0 means success and 500 is a server
 * error. The positive codes from 1001 up are grouped by hundreds: headers, captcha and contact
 * checks, app and channel config, account and password state, binding, tokens and devices, and
 * relay codes.
 */
package com.yh.sdk.intl.user.constant;

public class YHAccountCode {
	
	/**
	 * The negative codes are also split by hundreds: -10xx general, -11xx third-party
	 * authentication, -12xx input checks, and -13xx missing text, token or login.
	 */
	public static final int UNKNOWN_ERROR = -1000;
	public static final int NETWORK_ERROR = -1001;
	public static final int API_DOMAIN_OR_PATH_ERROR = -1002;
	public static final int API_RESPONSE_PARSE_ERROR = -1003;
	
	/**
	 * AUTHENTICATION_ERROR (-1101) and PHONE_FORMAT_INCORRECT (1101) have the same magnitude, so
	 * comparisons must keep the sign.
	 */
	public static final int AUTHENTICATION_ERROR = -1101;
	public static final int AUTHENTICATION_TIMEOUT = -1102;
	public static final int AUTHENTICATION_CANCELED = -1103;
	public static final int MISSING_THIRD_PARTY_AUTHENTICATION_ENTITY = -1104;

	/**
	 * Each of these input codes covers both the empty case and the malformed case, so the code
	 * alone cannot tell a caller which one happened.
	 */
	public static final int PHONE_EMPTY_OR_FORMAT_INCORRECT = -1201;
	public static final int AREA_CODE_EMPTY = -1202;
	public static final int CAPTCHA_EMPTY_OR_FORMAT_INCORRECT = -1203;
	public static final int PASSWORD_EMPTY_OR_FORMAT_INCORRECT = -1204;
	public static final int REAL_NAME_EMPTY_OR_FORMAT_INCORRECT = -1205;
	public static final int ID_NUMBER_EMPTY_OR_FORMAT_INCORRECT = -1206;
	public static final int SAFETY_QUESTION_EMPTY_OR_FORMAT_INCORRECT = -1207;
	public static final int RELAY_CODE_EMPTY_OR_FORMAT_INCORRECT = -1208;
	public static final int RELAY_CODE_PWD_EMPTY_OR_FORMAT_INCORRECT = -1209;

	public static final int LANGTEXT_EMPTY = -1301;
	public static final int TOKEN_EMPTY = -1302;
	public static final int NOT_LOGIN = -1303;
	/**
	 * SUCCESS is 0, and SERVER_ERROR uses the HTTP 500 number, between the negative block and the
	 * four-digit positive blocks.
	 */
	public static final int SUCCESS = 0;
	public static final int SERVER_ERROR = 500;
	
	// 传入header不正确
	public static final int HEADER_INCORRECT = 1001;
	// 传入的header参数不正确
	public static final int HEADER_PARAM_INCORRECT = 1002;
	
	/**
	 * The 11xx block runs to 1113. Codes 1110 to 1113 are declared further down, beside the
	 * authentication notes.
	 */
	public static final int PHONE_FORMAT_INCORRECT = 1101;
	public static final int CAPTCHA_INCORRECT = 1102;
	public static final int CAPTCHA_INCORRECT_EXCEED_LIMIT = 1103;
	public static final int CAPTCHA_EXPIRED = 1104;
	public static final int CAPTCHA_REQUEST_FREQUENTLY = 1105;
	public static final int EMAIL_NOT_SET = 1106;
	public static final int EMAIL_FORMAT_INCORRECT = 1107;
	public static final int SAFETY_QUESTION_NOT_SET = 1108;
	public static final int SAFETY_QUESTION_INCORRECT = 1109;

	/**
	 * The 12xx block continues with 1205 and 1206, which are declared lower down among the 13xx
	 * codes. Search by value before adding a new 12xx code.
	 */
	public static final int INVALID_APP = 1201;
	public static final int APP_CONFIG_INCORRECT = 1202;
	public static final int SIGNATURE_VERIFY_FAILED = 1203;
	public static final int INVALID_LOGIN_CHANNEL = 1204;

	// 查询的账号已不存在
	public static final int ACCOUNT_NOT_EXIST = 1301;
	// 除去不存在相关错误的其他查询账号错误
	public static final int APP_ACCOUNT_NOT_EXIST = 1302;
	// 账号未设置密码
	public static final int PASSWORD_NOT_SET = 1304;
	// 密码不正确
	public static final int PASSWORD_INCORRECT = 1305;
	public static final int UNBIND_ACCOUNT_NOT_EXIST = 1306;
	public static final int PASSWORD_RESET = 1307;
	public static final int PASSWORD_INCORRECT_EXCEED_LIMIT = 1308;
	// 账号已绑定，禁止游客登录
	public static final int ACCOUNT_IS_BOUND_GUEST_LOGIN_DISABLE = 1206;
	// 账号处于注销中和账号的销毁时间
	public static final int ACCOUNT_IN_DESTROY_TIME = 1310;
	// 账号处于注销中和到了账号删除的冷却期
	public static final int ACCOUNT_IN_HESITATION_TIME = 1311;

	// 告知客户端账号已认证，不需要认证
	public static final int ACCOUNT_IS_AUTHENTICATE = 1111;
	// 告知客户端账号未进行认证，必须进行认证
	public static final int ACCOUNT_NOT_AUTHENTICATE = 1110;
	// 认证信息不正确
	public static final int AUTHENTICATION_INFO_INCORRECT = 1112;
	// 新密码和原密码一致
	public static final int SAME_AS_ORIGINAL_PASSWORD = 1113;
	// 渠道信息校验未通过
	public static final int CHANNEL_INFO_VERIFY_FAILED = 1205;
	
	public static final int OTHER_ACCOUNT_BOUND = 1401;
	public static final int PLURAL_BOUND = 1402;
	public static final int UNBIND_ERROR_DIFF_FROM_BOUND_ACCOUNT = 1404;
	public static final int UNBIND_ERROR_UNIQUE_CHANNEL = 1405;

	/**
	 * Refresh-token failures are split into invalid (1503) and expired (1504), while the access
	 * token has the single code 1502.
	 */
	public static final int GENERATE_TOKEN_FAILED = 1501;
	// access-token无效
	public static final int ACCESS_TOKEN_EXPIRED = 1502;
	public static final int REFRESH_TOKEN_INVALID = 1503;
	public static final int REFRESH_TOKEN_EXPIRED = 1504;
	public static final int DEVICE_ERROR = 1505;
	public static final int DEVICE_NOT_IN_TRUST_LIST = 1506;
	public static final int PASSWORD_TOKEN_INVALID = 1507;
	
	// 中继码无效或不存在
	public static final int RELAY_CODE_INVALID_OR_NOT_EXIST = 1601;
	// 中继码密码错误
	public static final int RELAY_CODE_PASSWORD_INCORRECT = 1602;
	// 中继码未发放
	public static final int RELAY_CODE_NOT_RELEASED = 1603;
	
}
