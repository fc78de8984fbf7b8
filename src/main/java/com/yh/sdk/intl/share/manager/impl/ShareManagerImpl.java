/*
 * Singleton entry point that passes a share request to the platform manager registered for its
 * platform code. init fills the platform map, initializes the managers that are Initializable and
 * registers those that need activity results with YHSDK; share must come after init, or every
 * lookup misses. share runs on the UI thread, requires exactly one content item, checks that item
 * according to its mode and forwards it. The platform managers read the result callback back from
 * this singleton, so setShareCallback affects every platform.
 */
package com.yh.sdk.intl.share.manager.impl;

import android.text.TextUtils;

import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.intl.callback.ActivityResultCallback;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.share.callback.YHShareCallback;
import com.yh.sdk.intl.share.callback.YHShareCallbackAdapter;
import com.yh.sdk.intl.share.constants.ShareMode;
import com.yh.sdk.intl.share.constants.SharePlatform;
import com.yh.sdk.intl.share.constants.YHShareCode;
import com.yh.sdk.intl.share.entity.ShareOptions;
import com.yh.sdk.intl.share.entity.ShareResult;
import com.yh.sdk.intl.share.entity.YhShareContent;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareLinkContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.manager.ShareManager;
import com.yh.sdk.intl.share.manager.ThirdShareManager;
import com.yh.sdk.intl.share.util.ShareLogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*******************************
 * <p>
 * <p>
 * 文件名称: ShareManagerImpl
 * 文件描述: 分享管理器 实现
 *******************************/
public class ShareManagerImpl implements ShareManager, Initializable {


    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ShareManagerImpl sInstance;

    /**
     * Keys are SharePlatform codes; a code with no entry finds no manager, and that request is
     * dropped without a callback.
     */
    private Map<Integer, ThirdShareManager> mThirdShareManagerMap = new HashMap<>();
    /**
     * Starts as an adapter so a share can report a result before any callback is set;
     * setShareCallback replaces it with whatever it is given.
     */
    private YHShareCallback mShareCallback = new YHShareCallbackAdapter();

    public static ShareManagerImpl getInstance() {

        // The outer check avoids locking once the instance exists; the inner check under the lock
        // stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (ShareManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new ShareManagerImpl();
                }
            }
        }
        return sInstance;
    }

    public void setShareCallback(YHShareCallback shareCallback) {
        this.mShareCallback = shareCallback;
    }

    public YHShareCallback getShareCallback() {
        return mShareCallback;
    }

    @Override
    public void init() {
        initThirdShareManager();
    }

    private void initThirdShareManager() {
        mThirdShareManagerMap.put(SharePlatform.SYSTEM, new SystemShareManager());
        mThirdShareManagerMap.put(SharePlatform.TWITTER, new TwitterShareManager());
        mThirdShareManagerMap.put(SharePlatform.FACEBOOK, new FacebookShareManager());
        mThirdShareManagerMap.put(SharePlatform.LINE, new LineShareManager());
        // Every manager receives init before any share can reach it, and ActivityResultCallback
        // managers are registered with YHSDK so the Facebook and LINE managers receive results
        // from launched activities.
        Iterator<ThirdShareManager> iterator = mThirdShareManagerMap.values().iterator();
        while (iterator.hasNext()) {
            ThirdShareManager thirdShareManager = iterator.next();
            if (thirdShareManager instanceof Initializable) {
                Initializable initializable = (Initializable) thirdShareManager;
                initializable.init();
            }
            if (thirdShareManager instanceof ActivityResultCallback) {
                ActivityResultCallback resultCallback = (ActivityResultCallback) thirdShareManager;
                YHSDK.sharedInstance().registerActivityResultCallback(resultCallback);
            }
        }

    }

    @Override
    public void share(ShareOptions shareOptions) {
        // Runs on the UI thread because platform managers show dialogs and start activities; a
        // null or empty list is only logged, and the callback is never called.
        UiThreadUtils.runOnUiThread(()-> {
            List<YhShareContent> shareContents = shareOptions.getShareContents();
            if (shareContents == null || shareContents.size() <= 0) {
                ShareLogUtils.Log.d("share", "请输入至少一个分享内容");
                return;
            }
            // Exactly one item takes the normal path; two or more go to combinedShare, which does
            // nothing here.
            if (shareContents.size() == 1) {
                shareInternal(shareOptions);
            } else {
                combinedShare();
            }
        });

    }

    private void shareInternal(ShareOptions shareOptions) {
        int sharePlatform = shareOptions.getSharePlatform();
        YhShareContent shareContent = shareOptions.getShareContents().get(0);
        // The casts assume each content object's class matches its mode. Modes other than TEXT,
        // URL and IMAGE fall to default, so nothing is sent and nothing is reported.
        switch (shareContent.getShareMode()) {
            case ShareMode.TEXT:
                YhShareTextContent shareTextContent = (YhShareTextContent) shareContent;
                shareText(shareTextContent, sharePlatform);
                break;
            case ShareMode.URL:
                YhShareLinkContent contentUrl = (YhShareLinkContent) shareContent;
                shareUrl(contentUrl, sharePlatform);
                break;
            case ShareMode.IMAGE:
                YhShareImageContent shareImageContent = (YhShareImageContent) shareContent;
                shareImage(shareImageContent, sharePlatform);
                break;
            default:
                break;
        }
    }

    /**
     * Reports SHARE_CONTENT_INVALID with zero elapsed time, before any platform manager is called.
     */
    private void shareContentInvalid(){
        ShareResult result = new ShareResult();
        result.setCode(YHShareCode.SHARE_CONTENT_INVALID);
        result.setElapsedTime(0);
        getShareCallback().onSharedFinish(result);
    }
    private void shareText(YhShareTextContent shareTextContent, int sharePlatform) {

        String text = shareTextContent.getText();
        // Text is checked before the platform lookup, so empty text is reported as invalid even
        // for a platform with no manager.
        if(TextUtils.isEmpty(text)){
            shareContentInvalid();
            return;
        }
        ThirdShareManager thirdShareManager = mThirdShareManagerMap.get(sharePlatform);
        if (thirdShareManager != null) {
            thirdShareManager.shareText(shareTextContent);
        }
    }

    private void shareUrl(YhShareLinkContent contentUrl, int sharePlatform) {
        String url = contentUrl.getContentUrl();
        if(TextUtils.isEmpty(url)){
            shareContentInvalid();
            return;
        }
        ThirdShareManager thirdShareManager = mThirdShareManagerMap.get(sharePlatform);
        if (thirdShareManager == null) {
            return;
        }
        thirdShareManager.shareUrl(contentUrl);
    }

    /**
     * Here the platform is looked up first, so an image for a platform with no manager is dropped
     * silently even when its bytes are empty.
     */
    private void shareImage(YhShareImageContent shareImageContent, int sharePlatform) {
        ThirdShareManager thirdShareManager = mThirdShareManagerMap.get(sharePlatform);
        if (thirdShareManager == null) {
            return;
        }
        byte[] bytes = shareImageContent.getBytes();
        if(bytes == null || bytes.length == 0){
            shareContentInvalid();
            return;
        }
        thirdShareManager.shareImage(shareImageContent);
    }

    private void combinedShare() {

    }


}
