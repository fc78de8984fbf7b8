/*
 * Bundles a share request: an ordered list of content items, a target platform code and optional
 * extras, collected through the nested Builder and read back through getters.
 */
package com.yh.sdk.intl.share.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享相关数据封装，封装的内容包括：是否要自动识别分享平台，自动分享的文字，图片等资源
 *
 */
public class ShareOptions {

    private final List<YhShareContent> mShareContents;
    private final int mSharePlatform;
    private Map<String, Object> mExtras;

    public ShareOptions(Builder builder) {
        // The builder's list is stored as is, so content added to the same builder after build
        // also shows up in this object's list.
        this.mShareContents = builder.shareContents;
        this.mSharePlatform = builder.sharePlatform;
        // Extras stay null unless addExtra was called at least once.
        this.mExtras = builder.extras;
    }


    public List<YhShareContent> getShareContents() {
        return mShareContents;
    }

    public int getSharePlatform() {
        return mSharePlatform;
    }

    public Map<String, Object> getExtras() {
        return mExtras;
    }

    public static class Builder {

        private List<YhShareContent> shareContents = new ArrayList<>();
        /**
         * Defaults to 0, which equals SharePlatform.SYSTEM, when sharePlatform is never called.
         */
        private int sharePlatform;
        private Map<String, Object> extras;


        public Builder addExtra(String key, Object value) {
            if (extras == null) {
                extras = new HashMap<>();
            }
            // Putting the same key twice keeps only the later value.
            extras.put(key, value);
            return this;
        }

        public Builder sharePlatform(int sharePlatform) {
            this.sharePlatform = sharePlatform;
            return this;
        }

        public Builder addShareContent(YhShareContent shareContent) {
            shareContents.add(shareContent);
            return this;
        }

        public ShareOptions build() {
            return new ShareOptions(this);
        }
    }
}
