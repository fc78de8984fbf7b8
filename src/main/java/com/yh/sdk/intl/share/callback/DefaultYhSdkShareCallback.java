/*
 * Default share callback that turns each ShareResult into a JSON string and passes it to
 * UnityWrapper.sendMessage under the name OnSharedFinish.
 */
package com.yh.sdk.intl.share.callback;

import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.intl.share.entity.ShareResult;

/**
 * 默认的分享回调
 */
public class DefaultYhSdkShareCallback implements YHShareCallback {

    public DefaultYhSdkShareCallback() {
    }

    @Override
    public void onSharedFinish(ShareResult result) {
        UnityWrapper.sendMessage("OnSharedFinish", result.toJSONObject().toString());
    }

}
