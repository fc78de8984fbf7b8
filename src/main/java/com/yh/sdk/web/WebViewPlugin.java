/*
 * Plugs the web view feature into the host plugin lifecycle. It reports itself as the WEBVIEW
 * plugin type and registers the JS module with the bridge during init. It forwards pause, resume
 * and activity results to the web view manager singleton, which the YHWebView facade also fronts.
 */
package com.yh.sdk.web;

import android.app.Activity;
import android.content.Intent;

import com.yh.sdk.intl.adapter.PluginAdapter;
import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.web.bridge.WebViewJavascriptBridge;
import com.yh.sdk.web.bridge.internal.WebViewJSModule;
import com.yh.sdk.web.manager.impl.WebViewManagerImpl;

public class WebViewPlugin extends PluginAdapter {

    @Override
    public PluginType getPluginType() {
        return PluginType.WEBVIEW;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    @Override
    public void init() {
        // Registering here makes the module reachable by its name when a page calls
        // sendMessage2Native.
        WebViewJavascriptBridge.export(new WebViewJSModule());
    }

    @Override
    public void onPause() {
        super.onPause();
        YHWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        YHWebView.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager receives every result without filtering by request code.
        WebViewManagerImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
