// Stand-in for React Native's ReactInstanceManager. No JS runtime runs: creating the context
// builds a ReactApplicationContext with the packages' native modules and hands it over on the main
// looper, then runs the attached root views' applications (recorded as AppRegistry calls).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final String mJSMainModuleName;
    private final boolean mUseDeveloperSupport;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new CopyOnWriteArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private boolean mCreated;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile,
            String jsMainModuleName, boolean useDeveloperSupport) {
        mApplication = application;
        mPackages = packages;
        mJSBundleFile = jsBundleFile;
        mJSMainModuleName = jsMainModuleName;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    public void createReactContextInBackground() {
        if (mCreated) {
            return;
        }
        mCreated = true;
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.initializeWithModules(modules);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mCreated) {
                return;
            }
            mCurrentReactContext = context;
            for (ReactRootView rootView : mAttachedRootViews) {
                rootView.runApplication(context);
            }
            for (ReactInstanceEventListener listener : mListeners) {
                listener.onReactContextInitialized(context);
            }
        });
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        if (mCurrentReactContext != null) {
            rootView.runApplication(mCurrentReactContext);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
    }

    public void onHostPause() {
        mDefaultBackButtonImpl = null;
    }

    /** No JS runs to take the back press, so the default handler runs, as when JS leaves it. */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void destroy() {
        mCreated = false;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
    }

    /** Record: the bundle file the host gave (JS is never loaded from it). */
    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    /** Record: the main module name the host gave. */
    public String getJSMainModuleName() {
        return mJSMainModuleName;
    }

    /** Record: whether the host asked for developer support (Metro). */
    public boolean getUseDeveloperSupport() {
        return mUseDeveloperSupport;
    }
}
