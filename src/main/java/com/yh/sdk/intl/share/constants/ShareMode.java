package com.yh.sdk.intl.share.constants;

/**
 *  分享模式
 *
 */
public class ShareMode {

    /**
     * 分享文字
     */
    public static final int TEXT = 2020;

    /**
     * 分享链接
     */
    public static final int URL = 2021;

    /**
     * 分享图片
     */
    public static final int IMAGE = 2022;

    /**
     * 分享视频
     */
    public static final int VIDEO = 2023;


}
