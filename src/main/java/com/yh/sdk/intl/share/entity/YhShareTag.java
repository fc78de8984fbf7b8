/*
 * Immutable holder for one tag string; build it with Builder.setTag and read it with getTag, which
 * returns null when no tag was set.
 */
package com.yh.sdk.intl.share.entity;

public class YhShareTag {

    private final String mTag;

    private YhShareTag(Builder builder) {
        this.mTag = builder.tag;
    }


    public String getTag() {
        return mTag;
    }

    public static class Builder {
        private String tag;

        public Builder setTag(String value) {
            this.tag = value;
            return this;
        }


        public YhShareTag build() {
            return new YhShareTag(this);
        }
    }
}
