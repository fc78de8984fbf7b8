/*
 * Shows a full-screen WebView dialog for Twitter authorization. It loads the given URL and checks
 * each navigation; when a URL starting with the configured callback URL appears, it hands the
 * key-value pairs parsed from that URL to the callback and closes. Pressing back closes it instead
 * and reports SHARE_CANCELED. The static helper builds and shows the dialog through
 * UiThreadUtils.runOnUiThread, because creating and showing a Dialog touches views.
 */
package com.yh.sdk.intl.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.util.ResUtils;
import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.common.util.UiUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.share.R;
import com.yh.sdk.intl.share.constants.YHShareCode;
import com.yh.sdk.intl.share.util.UrlUtils;

import java.util.Map;

/**
 * Twitter授权网页弹窗
 *
 */
public class TwitterAuthDialog extends Dialog {

    private String mUrl;
    private String mRedirectUrl;// 回调重定向
    private InnerCallback<Map<String, String>> mCallback;
    private WebView mContentWv;

    public static void showTwitterAuthDialog(String url, InnerCallback<Map<String, String>> callback) {
        UiThreadUtils.runOnUiThread(() -> new TwitterAuthDialog(url, callback).show());
    }

    public TwitterAuthDialog(String url, InnerCallback<Map<String, String>> callback) {
        // The dialog is attached to getTopActivity, while the redirect prefix below is read from a
        // string resource through getActivity.
        super(YHSDK.sharedInstance().getTopActivity());

        Activity activity = YHSDK.sharedInstance().getActivity();
        this.mUrl = url;
        this.mCallback = callback;
        this.mRedirectUrl = ResUtils.getString(activity, "yh_twitter_callback_url");

        Window window = getWindow();
        // requestFeature has to run before setContentView, because Android throws once content has
        // been added to the window.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_twitter_webview);
        setCanceledOnTouchOutside(false);
        // MATCH_PARENT in both directions, so the dialog fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        /* 全屏 & 硬件加速 */
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        UiUtils.setFullWindowMode(window);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentWv = findViewById(R.id.wv_content);
        mContentWv.getSettings().setJavaScriptEnabled(true);
        mContentWv.getSettings().setLoadWithOverviewMode(true);
        mContentWv.loadUrl(mUrl);
        mContentWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 读取TwitterCallback
                if (url.startsWith(mRedirectUrl)) {
                    // Redirect reached: the URL is truncated and split into key-value pairs, which
                    // go to the callback before the dialog is dismissed, so the callback runs
                    // while the dialog is still showing.
                    Map<String, String> keyValuePair = UrlUtils.getKeyValuePair(UrlUtils.truncateUrl(url));
                    mCallback.onSuccess(keyValuePair);
                    dismiss();
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Any other URL is loaded in this same WebView, so the whole sign-in flow stays
                // inside the dialog.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super dismisses the dialog first, then SHARE_CANCELED is reported with a null message,
        // so callbacks must not rely on the message text.
        mCallback.onFailure(YHShareCode.SHARE_CANCELED, null);
    }
}
