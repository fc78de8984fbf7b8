/*
 * Full-screen dialog hosting the WebView from dialog_webview_sdk. Setters only store the clients,
 * margins and URL. onCreate applies them, installs the JS bridge, configures settings and loads
 * mUrl. loadUrl either reloads into a dialog that is already showing or calls show(), and the
 * first show runs onCreate. Every WebView operation returns early while mWebView is still null,
 * that is, before onCreate.
 */
package com.yh.sdk.web.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.common.util.UiUtils;
import com.yh.sdk.web.R;
import com.yh.sdk.web.YHWebView;
import com.yh.sdk.web.bean.WebViewOptions;
import com.yh.sdk.web.bridge.WebViewJavascriptBridge;
import com.yh.sdk.web.util.JSRuntimeUtils;

public class WebViewSdkDialog extends Dialog {
    private WebView mWebView;
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private String mUrl;
    private WebViewOptions mWebViewOptions;

    public WebViewSdkDialog(Context context) {
        super(context, R.style.WebViewSdkDialogTheme);

        // 去掉标题，显示全屏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        UiUtils.setFullWindowMode(getWindow());
        // Outside touches must not dismiss the dialog, so closing goes through the back key
        // handler or close().
        setCanceledOnTouchOutside(false);
        // The content is set in the constructor so findViewById in onCreate can find web_content.
        setContentView(R.layout.dialog_webview_sdk);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The value and the mask are the same, so both hardware acceleration and full screen are
        // switched on.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mWebView = findViewById(R.id.web_content);

        // 加载WebView的事件
        if (mWebViewClient != null) {
            mWebView.setWebViewClient(mWebViewClient);
        }
        if (mWebChromeClient != null) {
            mWebView.setWebChromeClient(mWebChromeClient);
        }
        // A JavaScript interface takes effect on the next page load, so it is added before loadUrl
        // for the first page to see it.
        WebViewJavascriptBridge.addYHJSInterface(mWebView);


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Appends the SDK markers to the stock user agent and keeps the platform part intact.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " YHSDK/2.0 YHAndroid");
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // setBackgroundColor has just installed a ColorDrawable, so getBackground is not null
        // here.
        mWebView.getBackground().setAlpha(0);

        // mUrl comes from loadUrl before it calls show(). If show() is called directly first, mUrl
        // is null.
        mWebView.loadUrl(mUrl);

        // A setMargin call made before creation takes effect here, once mWebView exists.
        applyMargin();

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 返回键关闭WebView并消费该事件
                    UiThreadUtils.runOnUiThread(YHWebView::closeWebView);
                    // Returning true consumes the key so the dialog's own back handling does not
                    // cancel it.
                    return true;
                }
                return false;
            }
        });

    }

    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
    }

    /**
     * Example: on the first call the dialog is not showing, so show() runs onCreate, which loads
     * mUrl. On later calls while showing, the existing view loads the new URL directly.
     */
    public void loadUrl(String url) {
        mUrl = url;
        if (isShowing()) {
            if (mWebView != null) {
                mWebView.loadUrl(mUrl);
            }
        } else {
            show();
        }
    }

    /**
     * Only stores the options. Call applyMargin for them to reach a view that already exists.
     */
    public void setMargin(WebViewOptions options) {
        mWebViewOptions = options;
    }

    public void applyMargin() {
        if (mWebViewOptions == null) {
            return;
        }

        if (mWebView == null) {
            return;
        }

        // The cast requires web_content's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mWebView.getLayoutParams();

        layoutParams.setMargins(
                mWebViewOptions.leftMargin,
                mWebViewOptions.topMargin,
                mWebViewOptions.rightMargin,
                mWebViewOptions.bottomMargin);

        mWebView.setLayoutParams(layoutParams);
    }

    public void sendMessage2Web(String id, String message) {
        // id is passed as the script function name and message as its single argument.
        JSRuntimeUtils.callJSFunction(mWebView, id, new String[]{message});
    }

    public void close() {
        if (mWebView == null) {
            return;
        }
        // The view is destroyed before dismissing. Before onCreate this returns without
        // dismissing.
        mWebView.destroy();
        dismiss();
    }

    public void clearCache() {
        if (mWebView == null) {
            return;
        }

        // Passing true also removes the disk cache files, not only the memory cache.
        mWebView.clearCache(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            // removeAllCookies runs asynchronously with no completion callback, and flush persists
            // the store.
            CookieManager.getInstance().flush();
        } else {
            Context context = mWebView.getContext();
            if (context == null)
                return;
            // CookieSyncManager must be created before getInstance is called on the older path.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();
        }

        mWebView.clearFormData();
        mWebView.clearHistory();
    }

    public void reload() {
        if (mWebView == null) {
            return;
        }
        mWebView.reload();
    }

    public void stopLoading() {
        if (mWebView == null) {
            return;
        }
        mWebView.stopLoading();
    }

    public void goBack() {
        if (mWebView == null) {
            return;
        }
        mWebView.goBack();
    }

    public void goForward() {
        if (mWebView == null) {
            return;
        }
        mWebView.goForward();
    }

    public boolean canGoBack() {
        if (mWebView == null) {
            return false;
        }
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        if (mWebView == null) {
            return false;
        }
        return mWebView.canGoForward();
    }


    public void onPause() {
        if (mWebView == null) {
            return;
        }
        // Runs the page's pauseBgm function through the try/catch wrapper.
        executeJs("yhsdkCallback.pauseBgm");
    }

    public void onResume() {
        if (mWebView == null) {
            return;
        }
        executeJs("yhsdkCallback.playBgm");
        // Besides playBgm, this reapplies the same full-screen flags and mode used at creation.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UiUtils.setFullWindowMode(getWindow());
    }

    /**
     * 执行Js
     */
    private void executeJs(String js) {
        // Calls the named function with no arguments through the variant that catches script
        // errors.
        JSRuntimeUtils.callJSFunctionTryCatch(mWebView, js, new String[0]);
    }
}
