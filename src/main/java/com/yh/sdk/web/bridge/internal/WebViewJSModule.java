/*
 * Dispatches bridge calls for the module named "WebView". The "openUrl" call hands a URL to an
 * outside browsable activity through a VIEW intent. The "closeWebView" call asks the
 * WebViewManagerImpl singleton to close. A function name matching neither case falls through the
 * switch and does nothing.
 */
package com.yh.sdk.web.bridge.internal;

import android.content.Intent;
import android.net.Uri;

import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.web.bridge.BaseJSModule;
import com.yh.sdk.web.bridge.InvokeMessage;
import com.yh.sdk.web.bridge.JsInterface;
import com.yh.sdk.web.manager.impl.WebViewManagerImpl;

public class WebViewJSModule extends BaseJSModule {
    @Override
    public void invokeMethod(InvokeMessage message) {
        switch (message.getFunc()) {
            case "openUrl":
                // A missing "url" key yields an empty string from optString, which Uri.parse still
                // accepts.
                openUrl(message.getArgs().optString("url"));
                break;
            case "closeWebView":
                closeWebView();
                break;
        }
    }

    @JsInterface
    private void openUrl(String url) {
        // Any failure is swallowed, such as no activity able to handle the intent, so the script
        // call returns without an error.
        try {
            Uri uri = Uri.parse(url);

            Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
            browseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the intent implicit, so the system
            // resolves it only by action, category and URI.
            browseIntent.setComponent(null);
            browseIntent.setSelector(null);
            YHSDK.sharedInstance().getActivity().startActivity(browseIntent);
        } catch (Exception e) {
        }
    }

    @JsInterface
    private void closeWebView() {
        WebViewManagerImpl.getInstance().close();
    }

    @Override
    public String getModuleName() {
        // Bridge calls are routed to this module under this name.
        return "WebView";
    }
}
