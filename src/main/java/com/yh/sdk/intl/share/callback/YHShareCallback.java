package com.yh.sdk.intl.share.callback;

import com.yh.sdk.intl.share.entity.ShareResult;

/**
 * 分享回调
 */
public interface YHShareCallback {

    /**
     * 分享结束后回调的方法。
     *
     * @param result 分享结果
     */
    void onSharedFinish(ShareResult result);
}
