package com.yh.sdk.intl.share.manager;

import com.yh.sdk.intl.share.entity.YhShareContent;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareLinkContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.entity.YhShareVideoContent;

import java.util.List;

/*******************************
 * <p>
 * <p>
 * 文件名称: ThirdShareManager
 * 文件描述: 第三方分享管理器 对外分享行为管理
 *******************************/
public interface ThirdShareManager {

    /**
     * 文字分享
     */
    void shareText(YhShareTextContent content);

    /**
     * 分享链接
     */
    void shareUrl(YhShareLinkContent content);

    /**
     * 分享图片
     */
    void shareImage(YhShareImageContent content);

    /**
     * 视频分享
     */
    void shareVideo(YhShareVideoContent content);

    /**
     * 组合分享
     */
    void combinedShare(List<YhShareContent> shareContents);


}
