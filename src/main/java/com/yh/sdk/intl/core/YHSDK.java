/*
 * Process-wide entry point of the SDK, built on PluginOwner. onAppCreate prepares storage, request
 * interceptors, log adapters, time sync and an activity tracker, then lets PluginOwner load the
 * plugins, and finally installs the crash handler and start-up logs. init checks the app
 * credentials, applies the locale, starts the IP config manager and forwards init to the plugins.
 * The class also holds the current and top activities, the locale split into language and region,
 * a client session id and the activity-result and locale-change listeners.
 */
package com.yh.sdk.intl.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.Task;

import com.tencent.mmkv.MMKV;
import com.yh.sdk.common.YHCommon;
import com.yh.sdk.common.callback.Consumer;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.network.HttpHelper;
import com.yh.sdk.common.util.DeviceUtils;
import com.yh.sdk.common.util.LocaleUtils;
import com.yh.sdk.intl.activity.UserAgreementActivity;
import com.yh.sdk.intl.bean.InitOptions;
import com.yh.sdk.intl.callback.ActivityResultCallback;
import com.yh.sdk.intl.config.IPConfigManager;
import com.yh.sdk.intl.crash.CrashHandler;
import com.yh.sdk.intl.log.LogConsoleAdapter;
import com.yh.sdk.intl.log.LogStoreAdapter;
import com.yh.sdk.intl.network.HttpLogInterceptor;
import com.yh.sdk.intl.network.HttpSignInterceptor;
import com.yh.sdk.intl.util.CoreLogUtils;
import com.yh.sdk.intl.util.CoreSpUtils;
import com.yh.sdk.intl.util.DeviceInfoStore;
import com.yh.sdk.intl.util.TimeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class YHSDK extends PluginOwner {

    /**
     * Set only once init passes its checks; it stops later init calls from running again.
     */
    private boolean mInit = false;
    private Application mApplication;
    private Activity mActivity;
    /**
     * Most recently resumed activity, as recorded by the listener from setupActivityListener; it
     * is not cleared on pause or destroy.
     */
    private Activity mTopActivity;
    private String mAppId;
    private String mAppKey;
    private String mLocale;
    private String mLang;
    private String mRegion;
    private InitOptions mInitOptions;
    /**
     * Created on the first addSetLocalCallback; until then setLocale notifies nobody.
     */
    private Set<Consumer<String>> mSetLocalCallbacks;
    //轮询ipconfig数据
    private IPConfigManager mIPConfigManager;
    private String mClientSession;
    private String mPlayerId;

    /**
     * Copy-on-write, so a callback may unregister itself while onActivityResult iterates; as a
     * set, a callback registered twice is kept once.
     */
    private final Set<ActivityResultCallback> mActivityResultCallbacks = new CopyOnWriteArraySet<>();

    /**
     * INSTANCE is built the first time sharedInstance touches Holder, and class initialisation
     * makes that happen once.
     */
    private static class Holder {
        private static final YHSDK INSTANCE = new YHSDK();
    }

    private YHSDK() {

    }

    public static YHSDK sharedInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onAppCreate(Application application) {
        // Stored first because setupActivityListener, reached later in onAppCreateReal, registers
        // on mApplication.
        mApplication = application;
        // A new random id each time onAppCreate runs; getClientSession returns it.
        mClientSession = UUID.randomUUID().toString();
        onAppCreateWithBugfix(application);
    }

    private void onAppCreateWithBugfix(Application application) {

        //fall back to Locale.US when no default locale is set
        String logTag = null;
        // The log tag is only chosen here and sent after onAppCreateReal, once the log adapters
        // exist. The second check records whether setDefault took effect.
        if (Locale.getDefault() == null) {
            Locale.setDefault(Locale.US);
            if (Locale.getDefault() == null) {
                logTag = "sdk_locale_default_null_again";
            } else {
                logTag = "sdk_locale_default_null";
            }
        }

        onAppCreateReal(application);

        if (logTag != null) {
            CoreLogUtils.Log.i(logTag, (String) null, LogPreset.PRESET_FULL);
        }

    }

    /**
     * Storage, the common library, request interceptors and log adapters are set up before
     * super.onAppCreate loads the plugins. The coroutine pool size is twice the processor count
     * plus one, so 4 processors give 9.
     */
    private void onAppCreateReal(Application application) {
        
        //set kotlin coroutines thread count.
        System.setProperty("kotlinx.coroutines.scheduler.max.pool.size", String.valueOf(Runtime.getRuntime().availableProcessors() * 2 + 1));

        //1.init MMKV
        MMKV.initialize(application);

        //2.init safe store
        CoreSpUtils.init(application);

        //3.init common lib
        YHCommon.init(application);

        //4.add req interceptor
        HttpHelper.addHttpInterceptor(new HttpSignInterceptor());
        HttpHelper.addHttpInterceptor(new HttpLogInterceptor());

        //5.invoke time sync api
        TimeUtils.startUpdateServerTime();

        //6.add log handler
        LoggerPrinter.addGlobalAdapter(new LogConsoleAdapter());
        LoggerPrinter.addGlobalAdapter(new LogStoreAdapter());

        //7. listen activity change.
        setupActivityListener();

        //8.other init
        super.onAppCreate(application);

        //init op log after finish service init.
        onAppCreateLog();

    }

    /**
     * Runs after the plugins are loaded. The root and emulator check runs as a background Task and
     * logs only when the device is rooted or the emulator type is non-zero. The callable returns
     * null because Task.callInBackground expects a result value.
     */
    private void onAppCreateLog(){

        //1.set crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        //2.op log
        CoreLogUtils.Log.i("sdk_log_preset", LogPreset.PRESET_FULL);
        Task.callInBackground(() -> {
            boolean isRoot = DeviceUtils.isRoot();
            int emulatorType = DeviceUtils.getEmulatorType();
            if (isRoot || emulatorType != 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("is_root", isRoot);
                params.put("emulator", emulatorType);
                CoreLogUtils.Log.i("sdk_risk_device", params, LogPreset.PRESET_FULL);
            }
            return null;
        });
    }

    /**
     * Only onActivityResumed does anything: it stores the activity as mTopActivity, and the other
     * callbacks are empty.
     */
    private void setupActivityListener() {
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                mTopActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    /**
     * mActivity is set before the plugins' onCreate, so plugins can already read it through
     * getActivity.
     */
    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        super.onCreate(activity);
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Options, app id, app key and locale are stored before they are checked. A call that throws
     * still leaves them set and may already have fired locale callbacks, but mInit stays false, so
     * a later call runs again. Plugins get init last, after the IP config manager has started.
     */
    public void init(InitOptions options) {
        // Only the first call that passes the checks proceeds; later calls return without reading
        // options.
        if (mInit) {
            return;
        }
        if (options == null) {
            throw new IllegalArgumentException("Init failed, InitOptions cannot be null");
        }
        mInitOptions = options;
        mAppId = options.getAppId();
        mAppKey = options.getAppKey();
        setLocale(options.getLocale());
        if (TextUtils.isEmpty(mAppId)) {
            throw new IllegalArgumentException("Init failed, yh app id cannot be null");
        }

        if (TextUtils.isEmpty(mAppKey)) {
            throw new IllegalArgumentException("Init failed, yh app key cannot be null");
        }
        mInit = true;

        // getIPConfig uses this manager, so it must not be called before a successful init.
        mIPConfigManager = new IPConfigManager();
        mIPConfigManager.getIPConfig(true);

        CoreLogUtils.Log.d("YHSDK","init succeed with appId: " + mAppId);
        super.init();
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Plugins see the result first, then the registered callbacks in the order they were added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityResultCallback callback : mActivityResultCallbacks) {
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Register to receive on-activity-result
     *
     * @param callback on-activity-result callback
     */
    public void registerActivityResultCallback(ActivityResultCallback callback) {
        if (callback == null) {
            return;
        }
        mActivityResultCallbacks.add(callback);
    }

    /**
     * unregister to receive on-activity-result
     *
     * @param callback on-activity-result callback
     */
    public void unRegisterActivityResultCallback(ActivityResultCallback callback) {
        if (callback == null) {
            return;
        }
        mActivityResultCallbacks.remove(callback);
    }

    public InitOptions getInitOptions() {
        return mInitOptions;
    }

    /**
     * Returns an empty string rather than null before onAppCreate.
     */
    public String getPackageName() {
        if (mApplication == null) {
            return "";
        }
        return mApplication.getPackageName();
    }

    /**
     * When a cached id exists the callback is answered at once; otherwise the callback is handed
     * to DeviceUtils for an asynchronous request.
     */
    public void getGoogleId(InnerCallback<String> callback) {
        String googleId = DeviceUtils.getGoogleId();
        if (TextUtils.isEmpty(googleId)) {
            DeviceUtils.requestGoogleIdAsync(callback);
        } else {
            callback.onSuccess(googleId);
        }
    }

    /**
     * Gives the real device id only once the privacy policy state is true, and a temporary id
     * before that.
     */
    public String getVisitorId() {
        if (DeviceInfoStore.getPrivacyPolicyState()) {
            return DeviceInfoStore.getRealDeviceId();
        }
        return DeviceInfoStore.getTempDeviceId();
    }

    public String getPackageId() {
        return DeviceUtils.getPackageId();
    }

    public String getSystemLanguage() {
        return LocaleUtils.getLanguage(mApplication);
    }

    public String getSystemCountry() {
        return LocaleUtils.getCountry(mApplication);
    }

    public String getLocale() {
        return mLocale;
    }

    public String getLang() {
        return mLang;
    }

    public String getRegion() {
        return mRegion;
    }

    /**
     * Splits on underscores: en_US gives language en and region US, and zh_Hant_TW gives zh and
     * Hant, ignoring the rest. A value without an underscore updates mLocale but leaves language
     * and region as they were. Empty input or the current locale is ignored, so callbacks fire
     * only on a real change.
     */
    public void setLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return;
        }
        if (Objects.equals(mLocale, locale)) {
            return;
        }
        mLocale = locale;
        String[] values = locale.split("_");
        if (values.length > 1) {
            mLang = values[0];
            mRegion = values[1];
        }
        if (mSetLocalCallbacks != null) {
            for (Consumer<String> callback : mSetLocalCallbacks) {
                callback.accept(mLocale);
            }
        }
    }

    public void getIPConfig(boolean isPoll, InnerCallback<String> callback) {
        mIPConfigManager.getIPConfig(isPoll, callback);
    }

    public String getClientSession(){
        return mClientSession;
    }

    public void setPlayerId(String playerUUID) {
        mPlayerId = playerUUID;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    /**
     * Opens on mActivity from the last onCreate, not on the top activity.
     */
    public void showPrivacyPolicy(String lang) {
        UserAgreementActivity.showPrivacyPolicy(getActivity(), lang);
    }

    /**
     * Callbacks added later are not told the current locale; they hear only later changes.
     */
    public void addSetLocalCallback(Consumer<String> callback) {
        if (mSetLocalCallbacks == null) {
            mSetLocalCallbacks = new CopyOnWriteArraySet<>();
        }
        mSetLocalCallbacks.add(callback);
    }

}
