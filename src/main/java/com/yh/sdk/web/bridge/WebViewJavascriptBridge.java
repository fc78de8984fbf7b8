/*
 * Keeps a static registry of modules keyed by name and dispatches parsed page calls to them.
 * addYHJSInterface exposes the entry object to page scripts under the name YHNativeMethod.
 */
package com.yh.sdk.web.bridge;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * web页面与native相互调用
 */
public class WebViewJavascriptBridge {

    public final static Map<String, ModuleInvoker> namespaceMap = new HashMap<>();

    public static void export(ModuleInvoker moduleInvoker) {
        // A later module with the same name replaces the earlier one.
        namespaceMap.put(moduleInvoker.getModuleName(), moduleInvoker);
    }

    public static void invokeMethod(InvokeMessage invokeMessage) {
        if (invokeMessage == null) {
            return;
        }
        String module = invokeMessage.getModule();
        // Calls to an unregistered module are dropped silently, and the page's callback is never
        // invoked.
        if (namespaceMap.containsKey(module)) {
            ModuleInvoker moduleInvoker = namespaceMap.get(module);
            if (moduleInvoker != null) {
                moduleInvoker.invokeMethod(invokeMessage);
            }
        }
    }

    public static void addYHJSInterface(WebView webView) {
        webView.addJavascriptInterface(new YHAndroidJsInterface(), "YHNativeMethod");
    }


}
