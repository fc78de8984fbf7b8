/*
 * No-op YHShareCallback; subclass it and override onSharedFinish only where results matter.
 */
package com.yh.sdk.intl.share.callback;

import com.yh.sdk.intl.share.entity.ShareResult;

/**
 * 分享回调适配器
 */
public class YHShareCallbackAdapter implements YHShareCallback {


    @Override
    public void onSharedFinish(ShareResult result) {

    }

}
