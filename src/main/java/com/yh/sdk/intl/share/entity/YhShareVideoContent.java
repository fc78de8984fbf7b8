/*
 * Video share item holding a local Uri, set with setLocalUrl and produced by the builder method;
 * it reports ShareMode.VIDEO.
 */
package com.yh.sdk.intl.share.entity;

import android.net.Uri;

import com.yh.sdk.intl.share.constants.ShareMode;

/**
 * 视频分享
 *
 */
public class YhShareVideoContent extends YhShareContent {
    private final Uri mLocalUrl;

    private YhShareVideoContent(Builder builder) {
        this.mLocalUrl = builder.localUrl;
    }

    @Override
    public int getShareMode() {
        return ShareMode.VIDEO;
    }


    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri value) {
            this.localUrl = value;
            return this;
        }

        /**
         * The build step is named builder here, so a chain ends with builder() rather than
         * build().
         */
        public YhShareVideoContent builder() {
            return new YhShareVideoContent(this);
        }
    }
}
