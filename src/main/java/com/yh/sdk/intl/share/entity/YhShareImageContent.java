/*
 * Image share item holding raw image bytes and optional text; it is created only through its
 * Builder and reports ShareMode.IMAGE.
 */
package com.yh.sdk.intl.share.entity;

import com.yh.sdk.intl.share.constants.ShareMode;

/**
 * 图片资源分享
 *
 */
public class YhShareImageContent extends YhShareContent {

    private final byte[] mBytes;
    private final String mText;

    private YhShareImageContent(Builder builder) {
        // The caller's array reference is kept without a copy, so later changes to that array show
        // up here.
        mBytes = builder.bytes;
        mText = builder.text;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public String getText() {
        return mText;
    }

    @Override
    public int getShareMode() {
        return ShareMode.IMAGE;
    }

    public static class Builder {

        private byte[] bytes;
        private String text;

        public Builder bytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        /**
         * Unlike bytes, this setter returns nothing, so it must be called as its own statement
         * rather than chained.
         */
        public void text(String text) {
            this.text = text;
        }

        public YhShareImageContent build() {
            return new YhShareImageContent(this);
        }


    }
}
