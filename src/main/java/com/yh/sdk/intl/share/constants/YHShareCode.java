package com.yh.sdk.intl.share.constants;

/**
 * 分享错误码
 */
public class YHShareCode {

    /**
     * 分享成功
     */
    public static final int SHARE_SUCCEED = 0;

    /**
     * 应用未安装
     */
    public static final int SHARE_APP_NOT_UNINSTALL = -2001;

    /**
     * 未知异常
     */
    public static final int SHARE_UNKNOWN = -2002;


    /**
     * 平台不支持
     */
    public static final int SHARE_PLATFORM_UNSUPPORTED = -2003;

    /**
     * 分享类型不支持
     */
    public static final int SHARE_MODE_UNSUPPORTED = -2004;

    /**
     * 分享取消
     */
    public static final int SHARE_CANCELED = -2005;

    /**
     * 分享失败
     */
    public static final int SHARE_FAILED = -2006;

    /**
     * 无效分享
     */
    public static final int SHARE_CONTENT_INVALID = -2007;

    /**
     * 未获取到权限
     */
    public static final int SHARE_PERMISSION_NOT_OBTAINED = -2008;
}
