/*
 * Link share item carrying a content URL plus an optional tag and quote, each set through chained
 * Builder calls; it reports ShareMode.URL as its mode.
 */
package com.yh.sdk.intl.share.entity;

import com.yh.sdk.intl.share.constants.ShareMode;

/**
 * 链接分享
 *
 */
public class YhShareLinkContent extends YhShareContent {

    private final String mQuote;
    private final String mTag;
    private final String mContentUrl;

    /**
     * Fields left unset on the builder stay null here, since nothing is checked or given a
     * default.
     */
    private YhShareLinkContent(Builder builder) {
        this.mContentUrl = builder.contentUrl;
        this.mTag = builder.tag;
        this.mQuote = builder.quote;
    }

    public String getQuote() {
        return mQuote;
    }

    public String getTag() {
        return mTag;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    @Override
    public int getShareMode() {
        // URL is 2021, which sets links apart from TEXT (2020), IMAGE (2022) and VIDEO (2023).
        return ShareMode.URL;
    }

    public static class Builder {
        private String contentUrl;
        private String tag;
        private String quote;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder quote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder contentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public YhShareLinkContent build() {
            return new YhShareLinkContent(this);
        }
    }
}
