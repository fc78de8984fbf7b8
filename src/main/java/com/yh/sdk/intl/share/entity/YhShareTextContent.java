/*
 * Text-only share item; Builder.text sets the string and build creates the object, which reports
 * ShareMode.TEXT.
 */
package com.yh.sdk.intl.share.entity;

import com.yh.sdk.intl.share.constants.ShareMode;

/**
 * 文字分享
 *
 */
public class YhShareTextContent extends YhShareContent {

    private String mText;

    private YhShareTextContent(Builder builder) {
        // A builder without text yields null here, since nothing is checked.
        this.mText = builder.text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public int getShareMode() {
        // TEXT is 2020, the value by which text items are told apart from other modes.
        return ShareMode.TEXT;
    }

    public static class Builder {

        private String text;

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public YhShareTextContent build() {
            return new YhShareTextContent(this);
        }
    }

}
