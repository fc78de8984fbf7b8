/*
 * Owns the process-wide React Native setup. onAppCreate stores the application, creates the
 * offline bundle manager, registers fonts, loads native libraries and installs the networking
 * client. A single ReactNativeHost is built lazily and takes its JS bundle path from the offline
 * manager. initEngine and destroyEngine start and tear down the React context on the UI thread,
 * while invokeRNMethod and openRNPage hold their work until a context exists, starting the engine
 * if needed. onAppCreate must run first, since the other calls read its lateinit fields.
 */
package com.yh.sdk.rn.core

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.core.content.res.ResourcesCompat
import com.facebook.react.PackageList
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.appregistry.AppRegistry
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.views.text.ReactFontManager
import com.facebook.soloader.SoLoader
import com.yh.sdk.common.util.UiThreadUtils
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.rn.core.container.YHReactFragment
import com.yh.sdk.rn.core.network.LogAppInterceptorCreator
import com.yh.sdk.rn.core.network.SignAppInterceptorCreator
import com.yh.sdk.rn.core.offline.BundleInfoData
import com.yh.sdk.rn.core.offline.OfflineManager
import com.yh.sdk.rn.core.platform.sdk.RNSdkWrapper
import com.yh.sdk.rn.core.utils.RNCoreLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object YHReactNative {

    /**
     * lateinit: reading application, or calling anything that touches mOfflineManager, before
     * onAppCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var mApplication: Application

    @JvmStatic
    val application: Application
        get() = mApplication

    private lateinit var mOfflineManager: OfflineManager

    @JvmStatic
    fun onAppCreate(application: Application) {
        mApplication = application
        mOfflineManager = OfflineManager().also {
            // Not awaited, so onAppCreate goes on with the rest of setup while the bundle version
            // loads in the background.
            CoroutineScope(Dispatchers.IO).launch {
                it.initBundleVersion()
            }
        }
        initCustomFonts(application)
        SoLoader.init(application, false)
        // React Native's networking client signs requests marked rn-yh-authorization, then logs every request
        OkHttpClientProvider.setOkHttpClientFactory {
            OkHttpClientProvider.createClientBuilder()
                .addInterceptor(SignAppInterceptorCreator().create())
                .addInterceptor(LogAppInterceptorCreator().create())
                .build()
        }
    }

    /**
     * 自定义RN字体
     */
    private fun initCustomFonts(context: Context) {
        val typefaceMap = mapOf(
            "FZYHJW--GB1-0" to R.font.fzyhjw_gb1_0,
            "GenSenMaruGothicTWTTF-Bold" to R.font.gensenmarugothictwttf_bold,
            "PoetsenOne" to R.font.poetsenone,
            "KaishoMCBK1Pro-DeBold" to R.font.kaishomcbk1pro_debold
        )
        for ((key, value) in typefaceMap) {
            // Each family name maps to a lambda, so the font resource is loaded only when React
            // Native asks for that family.
            ReactFontManager.getInstance().addCustomFontProvider(key) { ResourcesCompat.getFont(context, value) }
        }
    }

    private var mReactNativeHost: ReactNativeHost? = null
    @JvmStatic
    val reactNativeHost: ReactNativeHost
        get() {
            // Built on first read and cached in mReactNativeHost, so every later read returns the
            // same host.
            return mReactNativeHost ?: object : ReactNativeHost(application) {
                override fun getUseDeveloperSupport(): Boolean {
                    return false
                }

                override fun getPackages(): List<ReactPackage> = PackageList(this).packages

                override fun getJSBundleFile(): String? {
                    // getUseDeveloperSupport returns false, so the null branch is not taken.
                    return if (useDeveloperSupport) {
                        null
                    } else {
                        // destroyEngine later calls unLockBundleVersion on the same manager,
                        // pairing with this call.
                        mOfflineManager.getBundlePathAndLockVersion().also {
                            RNCoreLogUtils.lockRNBundleVersion()
                        }
                    }
                }

                override fun getJSMainModuleName(): String = "index"
            }.also {
                mReactNativeHost = it
            }
        }

    @JvmStatic
    fun getRNBundleVersion(): String = mOfflineManager.getInUseBundleInfoData().version

    @JvmStatic
    fun getRNBundleInfo(): BundleInfoData = mOfflineManager.getInUseBundleInfoData()

    /**
     * 初始化RN引擎
     */
    @JvmStatic
    fun initEngine() {
        UiThreadUtils.runOnUiThread {
            // Context creation runs asynchronously; listeners added by
            // postMethodAfterContextInitialized fire once it is ready.
            reactNativeHost.reactInstanceManager.createReactContextInBackground()
            // Forwards the value passed to the host SDK's locale callback to JavaScript under
            // SET_LOCAL.
            YHSDK.sharedInstance().addSetLocalCallback {
                RNEventCenter.sendEvent(RNEventCenter.SET_LOCAL, it)
            }
        }
    }

    /**
     * 释放RN引擎
     */
    @JvmStatic
    fun destroyEngine() {
        UiThreadUtils.runOnUiThread {
            // The cached host object is kept, so a later initEngine reads reactInstanceManager
            // again and gets a new manager.
            reactNativeHost.clear()
            RNSdkWrapper.clearRNCallback()
            mOfflineManager.unLockBundleVersion()
        }
    }

    @JvmStatic
    fun updateRNBundle(bundleInfoUrls: List<String>, callback: ((Int) -> Unit)?) {
        // The steps run in order on one IO coroutine, so the version, URLs and callback are all
        // set before startUpdate runs.
        CoroutineScope(Dispatchers.IO).launch {
            mOfflineManager.initBundleVersion()
            mOfflineManager.setBundleInfoUrls(bundleInfoUrls)
            mOfflineManager.setOfflineUpdateCallback(callback)
            mOfflineManager.startUpdate()
        }
    }

    /**
     * 调用RN方法
     * @param moduleName RN侧模块名
     * @param methodName 方法名
     * @param requestId 请求id
     * @param props 入参
     */
    @JvmStatic
    fun invokeRNMethod(moduleName: String, methodName: String, requestId: String, props: String?) {
        UiThreadUtils.runOnUiThread {
            postMethodAfterContextInitialized {
                val params = WritableNativeMap().apply {
                    putString("moduleName", moduleName)
                    putString("methodName", methodName)
                    putString("requestId", requestId)
                    putString("props", props)
                }
                // moduleName doubles as the AppRegistry key for runApplication; if the context is
                // gone by now, nothing runs.
                reactNativeHost.reactInstanceManager.currentReactContext?.getJSModule(
                    AppRegistry::class.java
                )?.runApplication(moduleName, params)
            }
        }
    }

    /**
     * 跳转RN页面
     * @param context Activity
     * @param moduleName RN侧模块名
     * @param pageName 调转页面名
     * @param requestId 请求id
     * @param props 入参
     */
    @JvmStatic
    fun openRNPage(context: Activity, moduleName: String, pageName: String, requestId: String, props: String?) {
        UiThreadUtils.runOnUiThread {
            postMethodAfterContextInitialized {
                YHReactFragment.start(context, moduleName, pageName, requestId, props)
            }
        }
    }

    private fun postMethodAfterContextInitialized(fn: () -> Unit) {
        // Example: a first call with no context registers a listener and starts the engine. A
        // second call before the context is ready adds its own listener, and each fn runs once.
        if (reactNativeHost.reactInstanceManager.currentReactContext != null) {
            fn()
        } else {
            // The listener is added before initEngine so the initialization event cannot be
            // missed.
            reactNativeHost.reactInstanceManager?.addReactInstanceEventListener(object : ReactInstanceManager.ReactInstanceEventListener {
                override fun onReactContextInitialized(context: ReactContext) {
                    fn()
                    // Removing itself keeps fn from running again when a later context is
                    // initialized.
                    reactNativeHost.reactInstanceManager.removeReactInstanceEventListener(this)
                }
            })
            initEngine()
        }
    }
}
