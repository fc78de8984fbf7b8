/*
 * Integer result codes shared across SDK modules, with 0 for success, one block of numbers per
 * module and negative numbers for errors outside any module. The blocks are login 1000s, bind
 * 1100s, relay code 1200s, bind list 1300s, unbind 1400s, captcha 1500s, app info 1600s, account
 * 1700s and share 2000s. The file lists them out of numeric order.
 */
package com.yh.sdk.intl.constant;

public class YHCode {
    /**
     * General success; the login, bind and share blocks also each open with their own success code
     * at the block's base number: 1000, 1100 and 2000.
     */
    public static final int SUCCESS = 0;

    // Login module
    public static final int LOGIN_SUCCEED = 1000;
    /**
     * Login failures run 1001 to 1016 with no gaps, so the next free login number is 1017.
     */
    public static final int LOGIN_FAILED_UNKNOWN = 1001;
    public static final int LOGIN_CANCELED = 1002;
    public static final int LOGIN_FAILED = 1003;
    public static final int LOGIN_EXPIRED = 1004;
    public static final int LOGIN_TOKEN_EMPTY = 1005;
    public static final int LOGIN_RELAY_CODE_UNEXISTS = 1006;
    public static final int LOGIN_PASSWORD_ERROR = 1007;
    public static final int LOGIN_TIMEOUT = 1008;
    public static final int LOGIN_RELAY_CODE_INVALID = 1009;
    public static final int LOGIN_TYPE_UNSUPPORTED = 1010;
    public static final int LOGIN_CAPTCHA_FORMAT_INVALID = 1011;
    public static final int LOGIN_CAPTCHA_ERROR = 1012;
    public static final int LOGIN_CAPTCHA_UPPER_LIMIT = 1013;
    public static final int LOGIN_CAPTCHA_EXPIRED = 1014;
    public static final int LOGIN_PHONE_FORMAT_INVALID = 1015;
    public static final int LOGIN_RELAY_CODE_PASSWORD_FORMAT_INVALID = 1016;

    // Bind list module
    public static final int BINDLIST_TOKEN_EXPIRED = 1301;
    /**
     * The bind list, relay code, unbind and captcha blocks have no success code, so their
     * numbering starts at the base plus one, e.g. 1301.
     */
    public static final int BINDLIST_CODE_UNKNOWN = 1302;
    public static final int BINDLIST_CODE_FAILED = 1303;

    // Relay code module
    public static final int RELAY_CODE_TOKEN_EXPIRED = 1201;
    public static final int RELAY_CODE_UNKNOWN = 1202;
    public static final int RELAY_CODE_FAILED = 1203;
    public static final int RELAY_CODE_PASSWORD_FORMAT_INVALID = 1204;

    // Bind module
    public static final int BIND_SUCCEED = 1100;
    /**
     * Bind failures run 1101 to 1111 with no gaps; 1100 marks success.
     */
    public static final int BIND_TOKEN_EXPIRED = 1101;
    public static final int BIND_FAILED_UNKNOWN = 1102;
    public static final int BIND_FAILED = 1103;
    public static final int BIND_ACCOUNT_OCCUPIED = 1104;
    public static final int BIND_TYPE_UNSUPPORTED = 1105;
    public static final int BIND_CANCEL = 1106;
    public static final int BIND_CAPTCHA_ERROR = 1107;
    public static final int BIND_CAPTCHA_UPPER_LIMIT = 1108;
    public static final int BIND_CAPTCHA_EXPIRED = 1109;
    public static final int BIND_PHONE_FORMAT_INVALID = 1110;
    public static final int BIND_CAPTCHA_FORMAT_INVALID = 1111;

    // Unbind module
    public static final int UNBIND_ACCOUNT_MISMATCH = 1401;
    public static final int UNBIND_AT_LEAST_ONE_ACCOUNT_REQUIRED = 1402;
    public static final int UNBIND_TOKEN_EXPIRED = 1403;
    public static final int UNBIND_FAILED_UNKNOWN = 1404;
    public static final int UNBIND_FAILED = 1405;
    public static final int UNBIND_TYPE_UNSUPPORTED = 1406;
    public static final int UNBIND_CANCEL = 1407;

    // Appinfo request
    public static final int APPINFO_REQUEST_FAILED = 1601;

    // Account core
    /**
     * 在删除期内不能进行删除账号的相关操作
     */
    public static final int OPERATION_FAILED_ACCOUNT_IN_DELETE_TIME = 1701;
    /**
     * 在隔离期内不能进行部分有破坏性的操作
     */
    public static final int OPERATION_FAILED_ACCOUNT_IN_HESITATION_TIME = 1702;

    // Captcha request
    public static final int CAPTCHA_PHONE_FORMAT_INVALID = 1501;
    public static final int CAPTCHA_REQUEST_FREQUENTLY = 1502;
    public static final int CAPTCHA_REQUEST_FAILED = 1503;

    // Share module
    public static final int SHARE_SUCCEED = 2000;
    /**
     * Share failures run 2001 to 2008 after SHARE_SUCCEED at 2000.
     */
    public static final int SHARE_APP_NOT_UNINSTALL = 2001;
    public static final int SHARE_UNKNOWN = 2002;
    public static final int SHARE_PLATFORM_UNSUPPORTED = 2003;
    public static final int SHARE_MODE_UNSUPPORTED = 2004;
    public static final int SHARE_CANCELED = 2005;
    public static final int SHARE_FAILED = 2006;
    public static final int SHARE_CONTENT_INVALID = 2007;
    public static final int SHARE_PERMISSION_NOT_OBTAINED = 2008;

    // Others
    public static final int GOOGLE_PLAY_NOT_SUPPORT = -1001;
    /**
     * Both negative codes sit outside every module block, so a range check such as 1000 to 1999
     * never mistakes them for module results.
     */
    public static final int NETWORK_ERROR = -1000;
}
