package com.yh.sdk.intl.share.entity;

/**
 * 1. 文本
 * 2. 链接
 * 3. 图片
 */
public abstract class YhShareContent {
    /**
     * Returns the ShareMode constant for this kind of content.
     */
    public abstract int getShareMode();

}
