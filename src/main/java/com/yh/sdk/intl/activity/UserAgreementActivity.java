/*
 * Shows a web page full screen in a WebView. showPrivacyPolicy passes the page address as the
 * "url" extra, and onCreate reads it back. onCreate sets up the window, loads the page with
 * JavaScript on and shows loading progress in a bar. It also wires two buttons: one steps back
 * through the WebView history before closing, the other closes at once.
 */
package com.yh.sdk.intl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.yh.sdk.common.util.UiUtils;
import com.yh.sdk.intl.R;

public class UserAgreementActivity extends Activity {
    /**
     * Starts this activity from the given context with the page address under the "url" key, which
     * must match the key onCreate reads.
     */
    public static void showPrivacyPolicy(Context context, String privacyPolicyUrl) {
        Intent i = new Intent(context, UserAgreementActivity.class);
        i.putExtra("url", privacyPolicyUrl);
        context.startActivity(i);
    }

    private String mUrl;

    private ProgressBar mLoadingPb;
    private WebView mContentWv;
    private ImageView mBackIv, mCloseIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window w = getWindow();
        // The no-title feature is requested before super.onCreate and setContentView because
        // Android only accepts window feature requests before content is added.
        w.requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        UiUtils.setFullWindowMode(w);
        setContentView(R.layout.yhcore_act_user_agreement);
        // The address comes only from the launching intent, so an intent started without the "url"
        // extra gives null here.
        mUrl = getIntent().getStringExtra("url");
        mLoadingPb = findViewById(R.id.pb_loading);
        mContentWv = findViewById(R.id.wv_content);

        mContentWv.getSettings().setJavaScriptEnabled(true);
        //将图片调整到适合webView的大小
        mContentWv.getSettings().setLoadWithOverviewMode(true);
        mContentWv.loadUrl(mUrl);
        mContentWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden; any lower value only moves it, so a value of 40 shows
                // the bar at 40.
                if (progress == 100) {
                    mLoadingPb.setVisibility(View.GONE);
                } else {
                    mLoadingPb.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
        mContentWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mBackIv = findViewById(R.id.iv_back);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps through pages opened inside the WebView first, and closes the screen
                // only once no history is left.
                if (mContentWv.canGoBack()) {
                    mContentWv.goBack();
                } else {
                    finish();
                }
            }
        });

        mCloseIv = findViewById(R.id.iv_close);
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
