/*
 * Debug helpers that swap the static React host or offline manager held by YHReactNative, using
 * reflection. metroDev points the packager at a given host and installs a developer-support host
 * that loads "index" from Metro. bundleInfoDev clears the host and installs an OfflineManager fed
 * by a single config URL. That manager stores bundles in a separate dev directory and shows a
 * toast for each update result before passing it on. Both depend on the private static field names
 * in YHReactNative and PackagerConnectionSettings.
 */
package com.yh.sdk.rn.core.dev

import android.widget.Toast
import com.facebook.react.PackageList
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.packagerconnection.PackagerConnectionSettings
import com.yh.sdk.common.util.UiThreadUtils
import com.yh.sdk.rn.core.YHReactNative
import com.yh.sdk.rn.core.offline.BundleUpdateCode
import com.yh.sdk.rn.core.offline.OfflineManager
import java.io.File
import kotlin.jvm.JvmStatic

private object YHReactNativeDev {
    @JvmStatic
    fun metroDev(host: String) {
        Toast.makeText(
            YHReactNative.application, "（调试模式）Metro Bundle服务模式 " +
                    host, Toast.LENGTH_SHORT
        ).show()
        // The field is static, so it is set with a null receiver; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        val field = PackagerConnectionSettings::class.java.getDeclaredField("debugServerHost")
        field.isAccessible = true
        field.set(null, host)
        val app = YHReactNative.application
        val reactNativeHost = object : ReactNativeHost(app) {
            override fun getPackages(): List<ReactPackage> {
                return PackageList(this).packages
            }

            override fun getJSMainModuleName(): String {
                return "index"
            }

            override fun getUseDeveloperSupport(): Boolean {
                return true
            }
        }
        // Replaces the host that YHReactNative hands out; fragments created later pick it up
        // through getReactNativeHost.
        val rnField = YHReactNative::class.java.getDeclaredField("mReactNativeHost")
        rnField.isAccessible = true
        rnField.set(null, reactNativeHost)
    }

    @JvmStatic
    fun bundleInfoDev(configUrl: String) {
        Toast.makeText(
            YHReactNative.application, "（调试模式）离线包模式",
            Toast.LENGTH_SHORT
        ).show()
        // Sets the stored host to null, so a host installed earlier by metroDev is no longer held.
        val rnField = YHReactNative::class.java.getDeclaredField("mReactNativeHost")
        rnField.isAccessible = true
        rnField.set(null, null)

        // Shows a toast on the UI thread for each result code, then forwards the code to the
        // callback that the manager below stores in originCallback.
        val callback = object : Function1<Int, Unit> {
            var originCallback: Function1<Int, Unit>? = null
            override fun invoke(code: Int) {
                if (code == BundleUpdateCode.SUCCESS.code) {
                    UiThreadUtils.runOnUiThread {
                        Toast.makeText(
                            YHReactNative.application,
                            "（调试模式）离线包下载成功：当前版本为 ${YHReactNative.getRNBundleVersion()}" + "",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    UiThreadUtils.runOnUiThread {
                        Toast.makeText(
                            YHReactNative.application,
                            "（调试模式）离线包下载失败：当前版本为 ${YHReactNative.getRNBundleVersion()} " +
                            "失败Code为 $code",
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                }
                // The code is forwarded on both success and failure; nothing is forwarded if no
                // callback was set.
                originCallback?.invoke(code)
            }
        }
        val configUrls = listOf(configUrl)
        val manager = object : OfflineManager(
            configUrls, callback
        ) {
            override fun setOfflineUpdateCallback(offlineUpdateCallback: ((code: Int) -> Unit)?) {
                callback.originCallback = offlineUpdateCallback
            }
            // Keeps dev bundles under a separate relative path, yhreactnative-dev/bundle/index.
            override fun getBundleDir(): String {
                return "yhreactnative-dev" + File.separator +
                        "bundle" + File.separator + "index"
            }
            override fun startUpdate() {
                // The update runs only while the manager's URL list still equals the dev list, and
                // mNowVersion is reset to "0.0.0" before each run.
                if (configUrls == getBundleInfoUrl()) {
                    mNowVersion = "0.0.0"
                    super.startUpdate()
                }
            }
            // The dev config URL is fixed; external changes are ignored
            override fun setBundleInfoUrls(bundleInfoUrls: List<String>) {}
        }
        // Installs the dev manager in place of YHReactNative's offline manager.
        val field = YHReactNative::class.java.getDeclaredField("mOfflineManager")
        field.isAccessible = true
        field.set(null, manager)
    }
}
