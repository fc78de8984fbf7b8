/*
 * Implements every ThirdShareManager method as a no-op, so a platform manager can extend it and
 * override only the modes it supports. Any method left alone, such as shareVideo in
 * FacebookShareManager and LineShareManager, does nothing and never reports to the share callback.
 */
package com.yh.sdk.intl.share.manager.impl;

import com.yh.sdk.intl.share.entity.YhShareContent;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareLinkContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.entity.YhShareVideoContent;
import com.yh.sdk.intl.share.manager.ThirdShareManager;

import java.util.List;

/*******************************
 * <p>
 * <p>
 * 文件名称: ThirdShareManagerAdapter
 * 文件描述: 第三方分享 适配器
 *******************************/
public class ThirdShareManagerAdapter implements ThirdShareManager {

    @Override
    public void shareText(YhShareTextContent content) {

    }

    @Override
    public void shareUrl(YhShareLinkContent content) {

    }

    @Override
    public void shareImage(YhShareImageContent content) {

    }

    @Override
    public void shareVideo(YhShareVideoContent content) {

    }

    @Override
    public void combinedShare(List<YhShareContent> shareContents) {

    }
}
