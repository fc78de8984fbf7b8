// Stand-in for the Facebook SDK's ShareLinkContent: a link with an optional quote and hashtag.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Immutable link content whose URL, quote and hashtag come from the Builder; any of them left
 * unset reads back as null.
 */
public class ShareLinkContent extends ShareContent {

    private final Uri mContentUrl;
    private final String mQuote;
    private final ShareHashtag mShareHashtag;

    private ShareLinkContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
        mQuote = builder.mQuote;
        mShareHashtag = builder.mShareHashtag;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public String getQuote() {
        return mQuote;
    }

    public ShareHashtag getShareHashtag() {
        return mShareHashtag;
    }

    public static class Builder {
        private Uri mContentUrl;
        private String mQuote;
        private ShareHashtag mShareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            mQuote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            mShareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
