/*
 * Shows a full-screen dialog whose WebView loads a given URL and checks every finished page
 * against a prefix read from the string resource yh_twitter_callback_url. When a finished page
 * starts with that prefix, its URL is run through UrlUtils.truncateUrl and then getKeyValuePair.
 * The resulting map goes to the callback's onSuccess and the dialog is dismissed. Pressing back
 * instead closes the dialog and reports AUTHENTICATION_CANCELED.
 */
package com.yh.sdk.intl.user.dialog;

import android.app.Dialog;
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
import com.yh.sdk.intl.user.R;
import com.yh.sdk.intl.user.constant.YHAccountCode;
import com.yh.sdk.intl.user.util.UrlUtils;

import java.util.Map;

public class TwitterAuthDialog extends Dialog {

    private WebView mContentWv;
    private String mUrl;
    private InnerCallback<Map<String, String>> mCallback;
    private String mRedirectUrl;

    /**
     * Can be called from any thread. Construction is posted through UiThreadUtils because the
     * constructor inflates the layout and starts the WebView load.
     */
    public static void showTwitterAuthDialog(String url, InnerCallback<Map<String, String>> callback) {
        UiThreadUtils.runOnUiThread(() -> {
            new TwitterAuthDialog(url, callback).show();
        });
    }

    public TwitterAuthDialog(String url, InnerCallback<Map<String, String>> callback) {
        super(YHSDK.sharedInstance().getTopActivity());
        Window window = getWindow();
        // requestFeature has to run before setContentView, because Android rejects window features
        // once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialoag_twitter_webview);
        setCanceledOnTouchOutside(false);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UiUtils.setFullWindowMode(window);

        mUrl = url;
        mCallback = callback;
        // Prefix that marks the end of the flow. Only a finished page whose URL starts with this
        // string completes authentication.
        mRedirectUrl = ResUtils.getString(YHSDK.sharedInstance().getActivity(), "yh_twitter_callback_url");
        mContentWv = findViewById(R.id.wv_content);
        mContentWv.getSettings().setLoadWithOverviewMode(true);
        mContentWv.getSettings().setJavaScriptEnabled(true);
        mContentWv.loadUrl(mUrl);
        mContentWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow every navigation itself, so redirects
                // stay inside the dialog and reach onPageFinished.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages without the prefix are left alone, so the user keeps interacting with the
                // loaded site.
                if (url.startsWith(mRedirectUrl)) {
                    String route = UrlUtils.truncateUrl(url);
                    Map<String, String> keyPairs = UrlUtils.getKeyValuePair(route);
                    mCallback.onSuccess(keyPairs);
                    // Dismissing right after onSuccess ends the flow, so the back-press handler
                    // that reports cancellation can no longer run.
                    dismiss();
                }
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Outside touches are disabled, so back is how the user abandons the flow. super dismisses
        // the dialog before the caller is told the user canceled.
        super.onBackPressed();
        mCallback.onFailure(YHAccountCode.AUTHENTICATION_CANCELED, "");
    }
}
