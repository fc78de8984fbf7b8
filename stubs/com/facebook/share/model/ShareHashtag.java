// Stand-in for the Facebook SDK's ShareHashtag (built with a Builder).
package com.facebook.share.model;

/**
 * An immutable hashtag string, set through Builder.setHashtag.
 */
public class ShareHashtag {

    private final String mHashtag;

    private ShareHashtag(Builder builder) {
        mHashtag = builder.mHashtag;
    }

    public String getHashtag() {
        return mHashtag;
    }

    public static class Builder {
        private String mHashtag;

        public Builder setHashtag(String hashtag) {
            mHashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(this);
        }
    }
}
