/*
 * Static entry points for Unity. Each one logs the call, builds one share content object from its
 * arguments, wraps it in ShareOptions with the platform code and passes it to YHShare.share. Null
 * or empty strings, and null or zero-length image bytes, are not set on the builder, so the
 * builder's own defaults apply to them. registerShareCallback installs a DefaultYhSdkShareCallback
 * through YHShare.
 */
package com.yh.sdk.intl.share;

import android.text.TextUtils;

import com.yh.sdk.intl.share.callback.DefaultYhSdkShareCallback;
import com.yh.sdk.intl.share.entity.ShareOptions;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareLinkContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.util.ShareLogUtils;

public class ShareUnityWrapper {

    // 设置分享的回调
    public static void registerShareCallback() {
        ShareLogUtils.unityInvokeDebug("registerShareCallback");
        YHShare.setShareCallback(new DefaultYhSdkShareCallback());
    }


    /**
     * The platform int is passed through to ShareOptions without any check on its value here.
     */
    public static void shareText(int platform, String text) {
        ShareLogUtils.unityInvokeDebug("shareText");
        YhShareTextContent.Builder builder = new YhShareTextContent.Builder();
        if (!TextUtils.isEmpty(text)) {
            builder.text(text);
        }
        YhShareTextContent shareContent = builder.build();

        ShareOptions options = new ShareOptions.Builder()
                .sharePlatform(platform)
                .addShareContent(shareContent)
                .build();

        YHShare.share(options);
    }

    /**
     * contentUrl, quote and tag are each checked on their own, so a call with only contentUrl set
     * builds a link with no quote or tag.
     */
    public static void shareUrl(int platform, String contentUrl, String quote, String tag) {
        ShareLogUtils.unityInvokeDebug("shareUrl");
        YhShareLinkContent.Builder builder = new YhShareLinkContent.Builder();
        if (!TextUtils.isEmpty(contentUrl)) {
            builder.contentUrl(contentUrl);
        }
        if (!TextUtils.isEmpty(quote)) {
            builder.quote(quote);
        }
        if (!TextUtils.isEmpty(tag)) {
            builder.tag(tag);
        }
        YhShareLinkContent shareContent = builder.build();

        ShareOptions options = new ShareOptions.Builder()
                .sharePlatform(platform)
                .addShareContent(shareContent)
                .build();

        YHShare.share(options);
    }


    /**
     * The description becomes the image content's text field.
     */
    public static void shareImage(int platform, byte[] bytes, String description) {
        ShareLogUtils.unityInvokeDebug("shareImage");
        YhShareImageContent.Builder builder = new YhShareImageContent.Builder();
        if (bytes != null && bytes.length > 0) {
            builder.bytes(bytes);
        }
        if (!TextUtils.isEmpty(description)) {
            builder.text(description);
        }
        YhShareImageContent shareContent = builder.build();

        ShareOptions options = new ShareOptions.Builder()
                .sharePlatform(platform)
                .addShareContent(shareContent)
                .build();

        YHShare.share(options);
    }
}
