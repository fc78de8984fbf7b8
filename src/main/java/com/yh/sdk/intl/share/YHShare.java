package com.yh.sdk.intl.share;

import com.yh.sdk.intl.share.callback.YHShareCallback;
import com.yh.sdk.intl.share.entity.ShareOptions;
import com.yh.sdk.intl.share.manager.impl.ShareManagerImpl;

/**
 * Public facade. Both methods delegate to the ShareManagerImpl singleton.
 */
public class YHShare {
    /**
     * 设置分享的回调
     *
     * @param callback 分享的回调
     */
    public static void setShareCallback(YHShareCallback callback) {
        ShareManagerImpl.getInstance().setShareCallback(callback);
    }

    /**
     * share content to other apps
     *
     * @param options ShareOptions
     */
    public static void share(ShareOptions options) {
        ShareManagerImpl.getInstance().share(options);
    }
}
