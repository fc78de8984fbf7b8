/*
 * Shows web pages in a single dialog over the SDK's top activity, preloads pages into an offscreen
 * WebView, and passes page events, picked files and messages between the host's callbacks and the
 * page. Nearly every public method posts its work to the UI thread through UiThreadUtils and does
 * nothing when no dialog exists yet. loadUrl creates the dialog lazily and drops any preload view,
 * while close and destroy release the dialog again. Resource requests go through
 * WebResponseManagerImpl: the preload view fills it with preloadResource and the dialog is served
 * through replaceResource. The file chooser stores the page's callback and onActivityResult later
 * answers it, so the host activity must forward its results here.
 */
package com.yh.sdk.web.manager.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import bolts.Task;

import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.web.bean.WebErrorEntity;
import com.yh.sdk.web.bean.WebViewOptions;
import com.yh.sdk.web.bridge.WebViewJavascriptBridge;
import com.yh.sdk.web.callback.CanGoBackCallback;
import com.yh.sdk.web.callback.CanGoFowardCallback;
import com.yh.sdk.web.callback.CloseWebViewCallback;
import com.yh.sdk.web.callback.FilterHeaderCallback;
import com.yh.sdk.web.callback.InvokeLoadUrlCallback;
import com.yh.sdk.web.callback.WebMessageCallback;
import com.yh.sdk.web.container.WebViewClientWithCallback;
import com.yh.sdk.web.dialog.WebViewSdkDialog;
import com.yh.sdk.web.manager.GeneralCallbackManager;
import com.yh.sdk.web.manager.WebViewManager;
import com.yh.sdk.web.util.CacheUtils;

import java.io.File;
import java.io.IOException;

public class WebViewManagerImpl implements WebViewManager {

    /**
     * Appended to the package name to form the FileProvider authority, used both when the camera
     * intent is given its output URI and when onActivityResult reads that image back, so the two
     * must stay identical.
     */
    private static final String YH_PROVIDER_NAME_SUFFIX = ".yh_web_provider";
    /**
     * Request code passed to startActivityForResult by the file chooser and matched in
     * onActivityResult; results with any other code are ignored here.
     */
    private static final int WEBVIEW_FILE_CHOOSER_RESULT_CODE = 200050;
    /**
     * Makes init run its cleanup once; later calls return at once.
     */
    private boolean mIsInit = false;
    /**
     * Kept even when no dialog exists, so the next loadUrl applies it to a newly created dialog;
     * close and destroy reset it to null.
     */
    private WebViewOptions mMarginOptions;
    /**
     * Pending file-chooser answer from the page, set in onShowFileChooser and nulled after each
     * delivery in onActivityResult so it is answered at most once.
     */
    private ValueCallback<Uri[]> mUploadFileCallback;
    private WebViewSdkDialog mWebViewSdkDialog;
    private WebView mPreloadWebView;
    private String mFilterHeader;
    /**
     * True once an error for the current URL has already been reported through onPageFinished,
     * which stops the normal finish event from reporting the same page twice; onPageStarted resets
     * it.
     */
    private boolean mIsPageFinishedInvoked;
    /**
     * URL of the last page start; errors are only reported when their URL equals it, so failing
     * images or scripts inside a page do not end the page.
     */
    private String mCurrentUrl;

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    public static final WebViewManager sWebViewManager = new WebViewManagerImpl();

    /**
     * One client reused by the dialog for every load; loadUrl swaps in the caller's callback
     * before each load.
     */
    private final WebViewClientWithCallback mWebViewClient = new WebViewClientWithCallback() {

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            mCurrentUrl = url;
            if (getCallback() != null) {
                mIsPageFinishedInvoked = false;
                UiThreadUtils.runOnUiThread(() -> {
                    WebErrorEntity webErrorEntity = new WebErrorEntity();
                    webErrorEntity.setUrl(url);
                    getCallback().onPageStart(webErrorEntity);
                });
            }
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            // Example: the main URL fails, onReceivedError reports it and sets the flag, then the
            // WebView's own onPageFinished for that URL is skipped, so the caller sees one finish
            // event carrying the error code.
            if (getCallback() != null && !mIsPageFinishedInvoked) {
                UiThreadUtils.runOnUiThread(() -> {
                    WebErrorEntity webErrorEntity = new WebErrorEntity();
                    webErrorEntity.setUrl(url);
                    getCallback().onPageFinished(webErrorEntity);
                });
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(mFilterHeader) && url.startsWith(mFilterHeader)) {
                UiThreadUtils.runOnUiThread(() -> GeneralCallbackManager.getInstance().getFilterHeaderCallback().onFilterHeaderFinished(url));
                return true;
            }
            return false;
        }

        @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String requestUrl;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                requestUrl = request.getUrl().toString();
            } else {
                requestUrl = request.toString();
            }
            if (!TextUtils.isEmpty(mFilterHeader) && requestUrl.startsWith(mFilterHeader)) {
                // Unlike the String overload, this calls the filter callback directly on the
                // WebView's calling thread instead of posting it.
                GeneralCallbackManager.getInstance().getFilterHeaderCallback().onFilterHeaderFinished(requestUrl);
                return true;
            }

            return false;
        }

        @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // On API 21 and above this overload serves the request and does not call super, so the
            // String overload below never sees the same request twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                return WebResponseManagerImpl.getInstance().replaceResource(view, url);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only acts below API 21; returning null on newer systems lets the request load
            // normally, since the request overload has already handled it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return WebResponseManagerImpl.getInstance().replaceResource(view, url);
            }
            return null;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors follow the same split: API 23 and above are handled here, older systems in
            // the four-argument overload.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                String url = request.getUrl().toString();
                if(!TextUtils.isEmpty(url) && TextUtils.equals(url,mCurrentUrl)){
                    int errorCode = error.getErrorCode();
                    CharSequence errorDescription = error.getDescription();
                    // A null description becomes an empty message so the entity never carries null
                    // text.
                    String description = errorDescription == null ? "" : errorDescription.toString();
                    WebErrorEntity webErrorEntity = new WebErrorEntity();
                    webErrorEntity.setCode(errorCode);
                    webErrorEntity.setUrl(url);
                    webErrorEntity.setMessage(description);
                    if (getCallback() != null) {
                        UiThreadUtils.runOnUiThread(() -> {
                            // Set on the UI thread just before the report, so it is in place for
                            // the finish event that follows.
                            mIsPageFinishedInvoked = true;
                            getCallback().onPageFinished(webErrorEntity);
                        });
                    }

                }
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                if(!TextUtils.isEmpty(failingUrl) && TextUtils.equals(failingUrl,mCurrentUrl)){
                    WebErrorEntity webErrorEntity = new WebErrorEntity();
                    webErrorEntity.setCode(errorCode);
                    webErrorEntity.setUrl(failingUrl);
                    webErrorEntity.setMessage(description);
                    if (getCallback() != null) {
                        UiThreadUtils.runOnUiThread(() -> {
                            mIsPageFinishedInvoked = true;
                            getCallback().onPageFinished(webErrorEntity);
                        });
                    }
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Activity activity = YHSDK.sharedInstance().getTopActivity();
                // Kept so onActivityResult can deliver the picked URIs; the WebView waits for this
                // callback to be answered.
                mUploadFileCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                // Narrows the system picker to images and allows picking several, which
                // onActivityResult reads back as ClipData.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera writes its photo through this content URI into the temp capture file,
                // the same file onActivityResult falls back to.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                        YHSDK.sharedInstance().getApplication().getApplicationInfo().packageName + YH_PROVIDER_NAME_SUFFIX,
                        getTempCaptureImage()));

                Intent chooserIntent = Intent.createChooser(intent, "");

                // Offers the camera alongside the picker inside the same chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

                // The answer only arrives if the host activity forwards its onActivityResult to
                // this manager.
                activity.startActivityForResult(chooserIntent, WEBVIEW_FILE_CHOOSER_RESULT_CODE);

                return true;
            } else {
                return false;
            }

        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            try{
                // Returns a 1x1 bitmap filled with fully transparent pixels as the video poster;
                // if creating it throws, the WebView default is used instead.
                final Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                canvas.drawARGB(0, 0, 0, 0);
                return bmp;
            }catch (Exception ex){
                return super.getDefaultVideoPoster();
            }
        }
    };

    public static WebViewManager getInstance() {
        return sWebViewManager;
    }

    @Override
    public void init() {
        if (mIsInit) {
            return;
        }
        mIsInit = true;

        // Runs the cache cleanup on a bolts background thread so disk deletion does not block the
        // caller; the callable returns null because it must return a value.
        Task.callInBackground(() -> {
            WebResponseManagerImpl.getInstance().clearExpiredCache();
            deleteWebViewGlobalCache();
            return null;
        });
    }

    private void deleteWebViewGlobalCache(){
        // getDir creates the directory if it is missing.
        File webViewDir = YHSDK.sharedInstance().getApplication().getDir("webview", Context.MODE_PRIVATE);
        // Only the contents are deleted; the directory itself is kept.
        if (webViewDir.exists() && webViewDir.isDirectory()) {
            File[] children = webViewDir.listFiles();
            deleteChildren(children);
        }
    }

    /**
     * Deletes depth first: a directory's children go before the directory itself, since
     * File.delete fails on a directory that is not empty. Example: for webview/a/b.txt, b.txt is
     * removed, then a.
     */
    private void deleteChildren(File[] children){
        if(children == null || children.length <= 0){
            return;
        }
        for(File file : children){
            if (file.isFile()) {
                // Return values of delete are ignored, so a file that cannot be removed is
                // silently left in place.
                file.delete();
            }
            if (file.isDirectory()) {
                deleteChildren(file.listFiles());
                file.delete();
            }
        }
    }

    @Override
    public void preload(final String url) {
        // The top activity is the context for the new WebView; without one, or without a URL,
        // preloading does nothing.
        final Activity activity = YHSDK.sharedInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        UiThreadUtils.runOnUiThread(() -> {
            // Only one preload view is kept; starting a new preload destroys the earlier one
            // first.
            if (mPreloadWebView != null) {
                mPreloadWebView.destroy();
            }
            mPreloadWebView = new WebView(activity);
            initWebView(mPreloadWebView);

            // This client replaces the shared one, so every request of the preload view goes to
            // preloadResource to fill the response cache; the view is not attached to any layout
            // in this code.
            mPreloadWebView.setWebViewClient(new WebViewClient() {

                @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String url = request.getUrl().toString();
                        return WebResponseManagerImpl.getInstance().preloadResource(url);
                    }
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return WebResponseManagerImpl.getInstance().preloadResource(url);
                    }
                    return null;
                }
            });
            mPreloadWebView.loadUrl(url);
        });
    }

    private void initWebView(WebView webView) {
        // Adds the JS bridge, enables JavaScript and DOM storage, and appends " YHSDK/2.0
        // YHAndroid" to the existing user agent so pages and servers can see the SDK marker.
        WebViewJavascriptBridge.addYHJSInterface(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setUserAgentString(webSettings.getUserAgentString() + " YHSDK/2.0 YHAndroid");
    }

    @Override
    public void loadUrl(final String url, final InvokeLoadUrlCallback callback) {
        // Without a top activity the call returns without loading and without invoking the
        // callback.
        final Activity activity = YHSDK.sharedInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        UiThreadUtils.runOnUiThread(() -> {
            // The dialog is reused across loads; the new callback replaces the previous one on the
            // shared client.
            if (mWebViewSdkDialog == null) {
                mWebViewSdkDialog = new WebViewSdkDialog(activity);
            }
            mWebViewClient.setCallback(callback);
            mWebViewSdkDialog.setWebViewClient(mWebViewClient);
            mWebViewSdkDialog.setWebChromeClient(mWebChromeClient);
            if (mMarginOptions != null) {
                mWebViewSdkDialog.setMargin(mMarginOptions);
            }
            mWebViewSdkDialog.loadUrl(url);
            // Once the dialog loads, the preload view is no longer needed, and the pending preload
            // connections are cancelled afterwards.
            if (mPreloadWebView != null) {
                mPreloadWebView.destroy();
                mPreloadWebView = null;
            }
            WebResponseManagerImpl.getInstance().cancelAllConnection();
        });

    }

    @Override
    public void setMargin(final WebViewOptions options) {
        if (options == null) {
            return;
        }
        // Stored on the calling thread so a dialog created later still gets it; an existing dialog
        // gets it applied at once.
        mMarginOptions = options;
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.setMargin(options);
            mWebViewSdkDialog.applyMargin();
        });
    }

    @Override
    public void sendMessage2Unity(String message) {
        // Passes a message from the page to the host's web message callback on the UI thread.
        UiThreadUtils.runOnUiThread(() -> GeneralCallbackManager.getInstance().getWebMessageCallback().onReceiveWebMessage(message));
    }

    @Override
    public void sendMessage2Web(final String serviceName, final String message) {
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.sendMessage2Web(serviceName, message);
        });
    }

    @Override
    public void close() {
        // The margin is cleared right away; the close callback fires only if a dialog actually
        // existed.
        mMarginOptions = null;
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.close();
            mWebViewSdkDialog = null;
            GeneralCallbackManager.getInstance().getCloseViewCallback().onCloseWebView();
        });
    }

    @Override
    public void destroy() {
        // Tears down more than close: the preload view is destroyed, the dialog's cache cleared,
        // and after the dialog is nulled clearCache still empties the response cache, while its
        // dialog step finds nothing to clear.
        mMarginOptions = null;
        UiThreadUtils.runOnUiThread(() -> {
            if (mPreloadWebView != null) {
                mPreloadWebView.destroy();
                mPreloadWebView = null;
            }
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.clearCache();
            mWebViewSdkDialog.close();
            mWebViewSdkDialog = null;
            GeneralCallbackManager.getInstance().getCloseViewCallback().onCloseWebView();
            clearCache();
        });
    }

    @Override
    public void clearCache() {
        // The response cache is cleared on the calling thread; only the dialog's cache waits for
        // the UI thread.
        WebResponseManagerImpl.getInstance().clearAllCache();
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.clearCache();
        });
    }

    @Override
    public void reload() {
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.reload();
        });
    }

    @Override
    public void stopLoading() {
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.stopLoading();
        });
    }

    @Override
    public void goBack() {
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.goBack();
        });
    }

    @Override
    public void goForward() {
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.goForward();
        });
    }

    @Override
    public void canGoBack(final CanGoBackCallback callback) {
        // The callback is always answered, with false when no dialog is open.
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                callback.canGoBack(false);
                return;
            }
            callback.canGoBack(mWebViewSdkDialog.canGoBack());
        });
    }

    @Override
    public void canGoForward(final CanGoFowardCallback callback) {
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                callback.canGoForward(false);
                return;
            }
            callback.canGoForward(mWebViewSdkDialog.canGoForward());
        });
    }

    @Override
    public void setFilterHeader(final String filterHeader, final FilterHeaderCallback callback) {
        // The callback is stored before the header, and both are read when a matching URL is
        // intercepted.
        GeneralCallbackManager.getInstance().setFilterHeaderCallback(callback);
        mFilterHeader = filterHeader;
    }

    @Override
    public void setWebMessageCallback(WebMessageCallback callback) {
        GeneralCallbackManager.getInstance().setWebMessageCallback(callback);
    }

    @Override
    public void setCloseViewCallback(CloseWebViewCallback callback) {
        GeneralCallbackManager.getInstance().setCloseViewCallback(callback);
    }

    @Override
    public void onPause() {
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.onPause();
        });
    }

    @Override
    public void onResume() {
        UiThreadUtils.runOnUiThread(() -> {
            if (mWebViewSdkDialog == null) {
                return;
            }
            mWebViewSdkDialog.onResume();
        });
    }

    @Override
    public boolean isWebViewShown() {
        // Read on the calling thread without posting, so it can still be false right after loadUrl
        // if the posted task has not run yet.
        return mWebViewSdkDialog != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Every activity result is logged, even ones with other request codes.
        Log.d("YHX","result code : "+resultCode);
        if (requestCode == WEBVIEW_FILE_CHOOSER_RESULT_CODE && mUploadFileCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    // Multi-select returns ClipData; three picked images give an array of three
                    // URIs.
                    if (intent.getClipData() != null) {
                        ClipData clipData = intent.getClipData();
                        Uri[] results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                        mUploadFileCallback.onReceiveValue(results);
                        mUploadFileCallback = null;
                        return;
                    }
                    // A single pick arrives as the intent's data string instead of ClipData.
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        mUploadFileCallback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
                        mUploadFileCallback = null;
                        return;
                    }

                }
                // No picked content: fall back to the image written by the camera capture intent
                Uri uri = FileProvider.getUriForFile(YHSDK.sharedInstance().getTopActivity(), YHSDK.sharedInstance().getApplication().getApplicationInfo().packageName + YH_PROVIDER_NAME_SUFFIX,
                        getTempCaptureImage());
                // Delivers the temp capture image's URI; the callback stays pending only if no URI
                // is produced.
                if(uri != null){
                    mUploadFileCallback.onReceiveValue(new Uri[]{uri});
                    mUploadFileCallback = null;
                }
            } else {
                // Cancelling answers with null, which the WebView takes as no file chosen, and
                // frees the callback for the next chooser.
                mUploadFileCallback.onReceiveValue(null);
                mUploadFileCallback = null;
            }
        }
    }

    /**
     * Always the same file name in the cache directory, so each capture replaces the previous one;
     * a missing file is created empty, and on IOException the stack trace is printed and the file
     * is returned anyway.
     */
    private File getTempCaptureImage() {
        File file = new File(CacheUtils.getCacheDirectory() + "/yh_capture_image" + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
