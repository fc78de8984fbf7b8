/*
 * Full-screen activity that shows a React Native page named by intent extras, driving a
 * ReactActivityDelegate through every lifecycle, key, permission and result callback. start packs
 * module, page, request id and props into the intent; onCreate reads them back, mirrors them into
 * launch options and registers the activity under its request id, so finish(callbackId) can close
 * it from outside until onDestroy unregisters it. On API 26 the orientation is forced to follow
 * the activity behind, and later orientation requests are dropped.
 */
package com.yh.sdk.rn.core.container

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.yh.sdk.common.util.UiUtils
import com.yh.sdk.intl.YHPlatform

/**
 * Activity会导致Unity页面暂停，现使用YHReactFragment方案
 */
@Deprecated(message = "Activity会导致Unity页面暂停，现使用YHReactFragment方案")
open class YHReactActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Assigned in onCreate and read by nearly every override, so none of them may run before
     * onCreate.
     */
    private lateinit var mDelegate: ReactActivityDelegate
    private var mModuleName: String? = null
    private var mPageName: String? = null
    private var mRequestId: String? = null
    private var mProps: String? = null

    companion object {
        /**
         * Maps a request id to its live page; filled in onCreate and cleared in onDestroy.
         */
        val requestActivityMap = HashMap<String, Activity>()
        /**
         * callbackId travels as the request id extra, and onCreate reads every extra back under
         * the same RNArguments keys.
         */
        fun start(context: Activity, moduleName: String, pageName: String, callbackId: String?, props: String?) {
            val intent = Intent(context, YHReactActivity::class.java)
            intent.putExtra(RNArguments.RN_OPTIONS_MODULE_NAME, moduleName)
            intent.putExtra(RNArguments.RN_OPTIONS_PAGE_NAME, pageName)
            intent.putExtra(RNArguments.RN_OPTIONS_REQUEST_ID_NAME, callbackId)
            intent.putExtra(RNArguments.RN_OPTIONS_PROPS_NAME, props)
            context.startActivity(intent)
        }

        /**
         * Does nothing when no page is registered for the id, for example after it was destroyed.
         */
        fun finish(callbackId: String?) {
            val activity = requestActivityMap[callbackId]
            activity?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        fixOrientationForOreo()
        // Window features must be requested before content is added, so this precedes
        // super.onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        UiUtils.setFullWindowMode(window)
        super.onCreate(savedInstanceState)
        mModuleName = intent.getStringExtra(RNArguments.RN_OPTIONS_MODULE_NAME)
        mPageName = intent.getStringExtra(RNArguments.RN_OPTIONS_PAGE_NAME)
        mRequestId = intent.getStringExtra(RNArguments.RN_OPTIONS_REQUEST_ID_NAME)
        mProps = intent.getStringExtra(RNArguments.RN_OPTIONS_PROPS_NAME)
        // Built after the extras are read, because it needs the module name and request id.
        mDelegate = ReactActivityDelegate(this, mModuleName, mRequestId)
        // The four extras are repeated as launch options so the React app receives them as initial
        // props.
        mDelegate.setLaunchOptions(Bundle().apply {
            putString(RNArguments.RN_OPTIONS_MODULE_NAME, mModuleName)
            putString(RNArguments.RN_OPTIONS_PAGE_NAME, mPageName)
            putString(RNArguments.RN_OPTIONS_REQUEST_ID_NAME, mRequestId)
            putString(RNArguments.RN_OPTIONS_PROPS_NAME, mProps)
        })
        @Suppress("UNCHECKED_CAST")
        (requestActivityMap as MutableMap<String?, Activity>)[mRequestId] = this
        // Runs last because loading the app reads the launch options set above.
        mDelegate.onCreate(savedInstanceState)
    }

    @SuppressLint("DiscouragedPrivateApi")
    private fun fixOrientationForOreo() {
        // 判断如果是8.0系统,就需要处理一下
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            try {
                // Reflection on Activity's private mActivityInfo; SCREEN_ORIENTATION_BEHIND makes
                // the page follow the activity beneath it, and any failure is swallowed, leaving
                // the declared orientation.
                val field = Activity::class.java.getDeclaredField("mActivityInfo")
                field.isAccessible = true
                val activityInfo = field.get(this) as? ActivityInfo
                if(activityInfo != null) {
                    activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
                }
            }catch (e : Throwable) {
            }
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Paired with fixOrientationForOreo: dropping every request on API 26 keeps the
        // orientation set by reflection in place.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            // orientation requests are ignored on API 26
        }else {
            super.setRequestedOrientation(requestedOrientation)
        }
    }

    override fun onPause() {
        super.onPause()
        mDelegate.onPause()
    }

    override fun onResume() {
        super.onResume()
        mDelegate.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered before the delegate is destroyed, so finish(callbackId) no longer reaches
        // this page.
        requestActivityMap.remove(mRequestId)
        mDelegate.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the React delegate first, then to YHPlatform.
        mDelegate.onActivityResult(requestCode, resultCode, data)
        YHPlatform.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The delegate sees key events first; only those it does not handle reach the default
        // handling.
        return if (mDelegate.onKeyDown(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (mDelegate.onKeyUp(keyCode, event)) {
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        return if (mDelegate.onKeyLongPress(keyCode, event)) {
            true
        } else super.onKeyLongPress(keyCode, event)
    }

    override fun invokeDefaultOnBackPressed() {
        // The React side can still trigger default back handling through this, since onBackPressed
        // itself does nothing.
        super.onBackPressed()
    }

    override fun onBackPressed() {
        // back navigation is disabled for this page
    }

    override fun onNewIntent(intent: Intent) {
        // Default handling runs only when the delegate does not consume the intent.
        if (!mDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent)
        }
    }

    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        mDelegate.requestPermissions(permissions, requestCode, listener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mDelegate.onWindowFocusChanged(hasFocus)
    }

    protected fun getReactNativeHost(): ReactNativeHost {
        // The delegate resolves this to YHReactNative.reactNativeHost.
        return mDelegate.reactNativeHost
    }

    protected fun getReactInstanceManager(): ReactInstanceManager {
        return mDelegate.reactInstanceManager
    }

    protected fun loadApp(appKey: String) {
        mDelegate.loadApp(appKey)
    }

    override fun finish() {
        super.finish()
        // Zero animations skip the exit transition.
        overridePendingTransition(0,0);
    }
}
