package com.yh.sdk.intl.share.manager;

import com.yh.sdk.intl.share.entity.ShareOptions;

/*******************************
 * <p>
 * <p>
 * 文件名称: ShareManager
 * 文件描述: 分享管理器
 *******************************/
public interface ShareManager {

    /**
     * 分享
     *
     * @param options 分享参数
     */
    void share(ShareOptions options);


}
