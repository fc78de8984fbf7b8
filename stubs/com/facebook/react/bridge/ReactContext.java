// Stand-in for React Native's ReactContext. JS modules are proxies that record each call
// (jsCalls(): {module simple name, method, args...}); native modules are kept by name.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    /**
     * Static, so calls from every context, including destroyed ones, pile up in one list that is
     * never cleared.
     */
    private static final List<Object[]> sJsCalls = new ArrayList<>();
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getName(), module);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>(Arrays.asList(jsInterface.getSimpleName(), method.getName()));
                    if (args != null) {
                        call.addAll(Arrays.asList(args));
                    }
                    synchronized (sJsCalls) {
                        sJsCalls.add(call.toArray());
                    }
                    // The call is only recorded and returns null; nothing reaches a JS runtime as
                    // it would in React Native.
                    return null;
                });
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    public void destroy() {
        for (NativeModule module : mNativeModules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }

    /** Record: every JS module call so far. */
    public static List<Object[]> jsCalls() {
        synchronized (sJsCalls) {
            return new ArrayList<>(sJsCalls);
        }
    }
}
