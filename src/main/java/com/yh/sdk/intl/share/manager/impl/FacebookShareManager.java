/*
 * Shares links and images through the Facebook share dialog and reports each outcome to the
 * callback held by ShareManagerImpl. init must run first: it checks whether the Facebook share
 * classes load and, if they do, creates the CallbackManager that every dialog registers against.
 * Each share method logs the call, reports an unsupported platform if that check failed, then
 * checks whether the dialog can show that content type before building Facebook content and
 * passing it to shareInternal. The dialog's result comes back through onActivityResult, which
 * forwards it to the CallbackManager only while a share is pending; elapsed time is measured from
 * mStartTime.
 */
package com.yh.sdk.intl.share.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.yh.sdk.intl.callback.ActivityResultCallback;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.share.callback.YHShareCallback;
import com.yh.sdk.intl.share.constants.YHShareCode;
import com.yh.sdk.intl.share.entity.ShareResult;
import com.yh.sdk.intl.share.entity.YhShareContent;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareLinkContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.util.ShareLogUtils;
import com.yh.sdk.intl.share.util.Utils;

import java.util.List;

import kotlin.Unit;

/*******************************
 * <p>
 * <p>
 * 文件名称: FacebookShareManager
 * 文件描述: Facebook分享管理器
 *******************************/
public class FacebookShareManager extends ThirdShareManagerAdapter implements Initializable, ActivityResultCallback {

    /**
     * 执行 分享标识
     */
    private boolean mIsShare = false;

    /**
     * 是否支持Facebook SDK
     */
    private boolean mIsFacebookSupport;

    /**
     * Created in init only when the Facebook share classes load; every dialog registers its
     * FacebookCallback here, so onActivityResult can route results back to it.
     */
    private CallbackManager mCallbackManager;

    private ShareDialog mShareDialog;
    /**
     * Set just before the Facebook content is built; each callback subtracts it from the current
     * time, so the elapsed time covers building, showing the dialog and the user's action.
     */
    private long mStartTime;
    /**
     * Looks for the Facebook app by resolving its composer activity by explicit component name; a
     * null ResolveInfo means no installed app offers that activity.
     */
    private boolean isFacebookInstall() {
        Activity activity = YHSDK.sharedInstance().getTopActivity();
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana", "com.facebook.composer.activity.ComposerActivity");
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
        return null != resolveInfo ? true : false;
    }

    @Override
    public void init() {
        // The Class.forName probe lets the manager run when the Facebook share library is not on
        // the classpath; a ClassNotFoundException leaves mIsFacebookSupport false and skips
        // creating the CallbackManager.
        try {
            Class.forName("com.facebook.share.widget.ShareDialog");
            mIsFacebookSupport = true;
        } catch (ClassNotFoundException e) {
            mIsFacebookSupport = false;
        }
        if (!mIsFacebookSupport)
            return;
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mIsShare is set only in shareInternal, which is reached only after support is confirmed,
        // so mCallbackManager exists here; the flag is cleared after one forward so later
        // unrelated activity results are ignored.
        if (mIsShare) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
            mIsShare = false;
        }
    }

    /**
     * Reports SHARE_PLATFORM_UNSUPPORTED with no elapsed time, since no share was started.
     */
    private void onFacebookNotSupport() {
        YHShareCallback shareCallback = ShareManagerImpl.getInstance().getShareCallback();
        ShareResult shareResult = new ShareResult();
        shareResult.setCode(YHShareCode.SHARE_PLATFORM_UNSUPPORTED);
        shareCallback.onSharedFinish(shareResult);
        ShareLogUtils.LogInfo("facebook_share_result", shareResult);
    }

    private void shareModeNotSupport() {
        YHShareCallback shareCallback = ShareManagerImpl.getInstance().getShareCallback();
        ShareResult shareResult = new ShareResult();
        shareResult.setCode(YHShareCode.SHARE_MODE_UNSUPPORTED);
        shareCallback.onSharedFinish(shareResult);
        ShareLogUtils.LogInfo("facebook_share_result", shareResult);
    }

    /**
     * A new ShareDialog is built on the current top activity for each share, and mIsShare is set
     * before show so the next activity result is passed to the CallbackManager.
     */
    private void shareInternal(ShareContent content) {
        mIsShare = true;
        Activity activity = YHSDK.sharedInstance().getTopActivity();
        mShareDialog = new ShareDialog(activity);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                YHShareCallback shareCallback = ShareManagerImpl.getInstance().getShareCallback();
                ShareResult shareResult = new ShareResult();
                shareResult.setCode(YHShareCode.SHARE_SUCCEED);
                shareResult.setElapsedTime(System.currentTimeMillis() - mStartTime);
                shareCallback.onSharedFinish(shareResult);
                ShareLogUtils.LogInfo("facebook_share_result", shareResult);
            }

            @Override
            public void onCancel() {
                YHShareCallback shareCallback = ShareManagerImpl.getInstance().getShareCallback();
                ShareResult shareResult = new ShareResult();
                shareResult.setCode(YHShareCode.SHARE_CANCELED);
                shareResult.setElapsedTime(System.currentTimeMillis() - mStartTime);
                shareCallback.onSharedFinish(shareResult);
                ShareLogUtils.LogInfo("facebook_share_result", shareResult);
            }

            @Override
            public void onError(FacebookException e) {
                YHShareCallback shareCallback = ShareManagerImpl.getInstance().getShareCallback();
                ShareResult shareResult = new ShareResult();
                shareResult.setCode(YHShareCode.SHARE_FAILED);
                // A null exception gives an empty error message rather than a null one.
                shareResult.setErrMsg(null == e ? "" : e.getMessage());
                shareResult.setElapsedTime(System.currentTimeMillis() - mStartTime);
                shareCallback.onSharedFinish(shareResult);
                ShareLogUtils.LogInfo("facebook_share_result", shareResult);
            }


        });
        mShareDialog.show(content);
    }

    @Override
    public void shareText(YhShareTextContent content) {
        ShareLogUtils.LogInfo("call_facebook_share");
        if (!mIsFacebookSupport) {
            onFacebookNotSupport();
            return;
        }

        // Text has no Facebook share mode here, so once support is confirmed a text request always
        // ends with SHARE_MODE_UNSUPPORTED.
        shareModeNotSupport();
    }

    @Override
    public void shareUrl(YhShareLinkContent content) {
        ShareLogUtils.LogInfo("call_facebook_share");
        if (!mIsFacebookSupport) {
            onFacebookNotSupport();
            return;
        }
        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            shareModeNotSupport();
            return;
        }
        mStartTime = System.currentTimeMillis();
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        String quote = content.getQuote();
        // Quote and hashtag are optional; null or empty values are left off the builder rather
        // than sent as empty fields.
        if (!TextUtils.isEmpty(quote)) {
            builder.setQuote(quote);
        }
        String tag = content.getTag();
        if (!TextUtils.isEmpty(tag)) {
            ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(tag).build();
            builder.setShareHashtag(shareHashtag);
        }

        // The URL is parsed as given; ShareManagerImpl has already rejected an empty one before
        // this method is reached.
        ShareLinkContent shareLinkContent = builder.setContentUrl(Uri.parse(content.getContentUrl()))
                .build();
        shareInternal(shareLinkContent);

    }

    @Override
    public void shareImage(YhShareImageContent content) {
        ShareLogUtils.LogInfo("call_facebook_share");
        if (!mIsFacebookSupport) {
            onFacebookNotSupport();
            return;
        }
        // When the dialog cannot show photos, FacebookCompat.shareWithLaunch is tried first; its
        // callback gets a success flag, and the image is shared only if that flag is true and the
        // dialog can now show photo content, otherwise SHARE_MODE_UNSUPPORTED is reported. The
        // Kotlin lambda must return Unit.INSTANCE.
        if (!ShareDialog.canShow(SharePhotoContent.class)) {
            FacebookCompat.shareWithLaunch((success)->{
                if(success && ShareDialog.canShow(SharePhotoContent.class)){
                    shareImageInternal(content);
                }else{
                    shareModeNotSupport();
                }

                return Unit.INSTANCE;
            });
        }else{
            shareImageInternal(content);
        }
    }

    private void shareImageInternal(YhShareImageContent content){
        mStartTime = System.currentTimeMillis();
        // If the bytes do not decode to a bitmap, the photo is built without one instead of the
        // share being stopped.
        Bitmap bitmap =  Utils.bytesToBitmap(content.getBytes());
        SharePhoto.Builder builder = new SharePhoto.Builder();
        if (bitmap != null) {
            builder.setBitmap(bitmap);
        }
        SharePhoto sharePhoto = builder.build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        shareInternal(sharePhotoContent);
    }

    @Override
    public void combinedShare(List<YhShareContent> shareContents) {
        // TODO 暂未提供 组合分享
    }


}
