/*
 * Shares text, links and images by opening LINE share URLs with an ACTION_VIEW intent from the top
 * activity, after confirming that LINE's share picker activity resolves. The result comes back
 * through onActivityResult under REQUEST_CODE_LINE; the returned intent is not read, so every such
 * return is reported as SHARE_UNKNOWN along with the time since mStartTime. Problems found before
 * launch, such as LINE not installed, an undecodable image, an older Android version or a failed
 * save, are reported at once through the same ShareManagerImpl callback.
 */
package com.yh.sdk.intl.share.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.yh.sdk.intl.callback.ActivityResultCallback;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.share.callback.YHShareCallback;
import com.yh.sdk.intl.share.constants.YHShareCode;
import com.yh.sdk.intl.share.entity.ShareResult;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareLinkContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.util.ShareLogUtils;
import com.yh.sdk.intl.share.util.Utils;

/*******************************
 * <p>
 * <p>
 * 文件名称: LineShareManager
 * 文件描述: LINE分享管理器
 *******************************/
public class LineShareManager extends ThirdShareManagerAdapter implements ActivityResultCallback {

    /**
     * 分享开始时间 用于统计耗时
     */
    private long mStartTime;

    /**
     * Tags the LINE launch so onActivityResult can ignore results that belong to other request
     * codes.
     */
    private static final int REQUEST_CODE_LINE = 30001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YHShareCallback shareCallback = ShareManagerImpl.getInstance().getShareCallback();
        if (requestCode != REQUEST_CODE_LINE) {
            return;
        }
        ShareResult shareResult = new ShareResult();
        shareResult.setCode(YHShareCode.SHARE_UNKNOWN);
        shareResult.setElapsedTime(System.currentTimeMillis() - mStartTime);
        shareCallback.onSharedFinish(shareResult);
        ShareLogUtils.LogInfo("line_share_result", shareResult);
    }


    /**
     * Looks up LINE's share picker by explicit component name; a non-null ResolveInfo is taken to
     * mean LINE is installed.
     */
    private boolean isLineInstall() {
        Intent intent = new Intent();
        intent.setClassName("jp.naver.line.android", "com.linecorp.line.share.common.view.SharePickerActivity");
        Activity topActivity = YHSDK.sharedInstance().getTopActivity();
        ResolveInfo resolveInfo = topActivity.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null;
    }


    private void appNotInstall() {
        YHShareCallback shareCallback = ShareManagerImpl.getInstance().getShareCallback();
        ShareResult shareResult = new ShareResult();
        shareResult.setCode(YHShareCode.SHARE_APP_NOT_UNINSTALL);
        shareCallback.onSharedFinish(shareResult);
        ShareLogUtils.LogInfo("line_share_result", shareResult);
    }

    private void handleShareResult(int errorCode){
        YHShareCallback shareCallback = ShareManagerImpl.getInstance().getShareCallback();
        ShareResult shareResult = new ShareResult();
        shareResult.setCode(errorCode);
        shareCallback.onSharedFinish(shareResult);
        ShareLogUtils.LogInfo("line_share_result", shareResult);
    }

    /**
     * The install check runs before mStartTime is set, so a not-installed report carries no
     * elapsed time.
     */
    private void shareInternal(String uri) {
        if (!isLineInstall()) {
            appNotInstall();
            return;
        }
        mStartTime = System.currentTimeMillis();
        Activity activity = YHSDK.sharedInstance().getTopActivity();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), REQUEST_CODE_LINE);
    }

    @Override
    public void shareText(YhShareTextContent content) {
        ShareLogUtils.LogInfo("call_line_share");
        // Uri.encode percent-escapes the text so spaces, & and ? stay inside the text parameter;
        // for example "a b" becomes "a%20b".
        String uri = "https://line.me/R/share?text=" + Uri.encode(content.getText());
        shareInternal(uri);
    }

    @Override
    public void shareUrl(YhShareLinkContent content) {
        ShareLogUtils.LogInfo("call_line_share");
        // The link goes into the same text parameter, so LINE receives it as message text.
        String uri = "https://line.me/R/share?text=" + Uri.encode(content.getContentUrl());
        shareInternal(uri);
    }

    @Override
    public void shareImage(YhShareImageContent content) {
        ShareLogUtils.LogInfo("call_line_share");
        Bitmap bitmap =  Utils.bytesToBitmap(content.getBytes());
        if(bitmap == null){
            handleShareResult(YHShareCode.SHARE_CONTENT_INVALID);
            return;
        }
        //Android Q版本以下暂时不支持Line分享
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            handleShareResult(YHShareCode.SHARE_MODE_UNSUPPORTED);
        }else{
            // From Android Q on, the bitmap is first saved to Downloads; a null Uri means the save
            // failed and SHARE_FAILED is reported.
            Uri uri =   Utils.saveBitmapToDownloads(bitmap);
            if(uri == null){
                handleShareResult(YHShareCode.SHARE_FAILED);
            }else{
                shareImageWithUri(uri);
            }
        }

    }

    private void shareImageWithUri(Uri uri){
        Activity activity = YHSDK.sharedInstance().getTopActivity();
        // The saved image's Uri is turned into a file path and appended after image= without
        // encoding.
        String uriStr = "https://line.me/R/share?image=" + Utils.uriToFilePath(activity, uri);
        shareInternal(uriStr);
    }

}
