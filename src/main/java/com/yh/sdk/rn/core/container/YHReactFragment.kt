/*
 * Shows a React Native screen as a fragment laid over the activity's content area, tagged with its
 * callback id. The companion's start, finish and onBackPressed find or add these fragments in the
 * activity's fragment manager. onCreate copies the arguments into fields and builds a
 * ReactFragmentDelegate that loads the app at once, so onCreateView can return its root view.
 * Lifecycle, activity-result and back events are passed to the delegate, and permission results go
 * to the stored listener. finish removes the fragment at once and resumes the next fragment below
 * it if that is also a YHReactFragment.
 */
package com.yh.sdk.rn.core.container

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactNativeHost
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.yh.sdk.rn.core.YHReactNative

class YHReactFragment : Fragment(), PermissionAwareActivity,
    DefaultHardwareBackBtnHandler {

    private lateinit var mReactDelegate: ReactFragmentDelegate
    private var mPermissionListener: PermissionListener? = null
    private var mModuleName: String? = null
    private var mPageName: String? = null
    private var mRequestId: String? = null
    private var mProps: String? = null
    companion object {
        fun start(
            context: Activity,
            moduleName: String,
            pageName: String,
            callbackId: String?,
            props: String?
        ) {
            // Non-FragmentActivity contexts are ignored. commitNowAllowingStateLoss adds the
            // fragment synchronously, so its tag can be looked up as soon as start returns, even
            // after state was saved.
            if (context is FragmentActivity) {
                context.supportFragmentManager
                    .beginTransaction()
                    .add(
                        android.R.id.content,
                        newInstance(moduleName, pageName, callbackId, props),
                        callbackId
                    )
                    .commitNowAllowingStateLoss()
            }
        }

        /**
         * Looks up the tag that start used; does nothing if no YHReactFragment carries that tag.
         */
        fun finish(context: Activity, callbackId: String?) {
            if (context is FragmentActivity) {
                val fragment = context.supportFragmentManager.findFragmentByTag(callbackId)
                if (fragment != null && fragment is YHReactFragment) {
                    fragment.finish()
                }
            }
        }

        /**
         * Only the most recently added fragment is checked. Returning true tells the caller the
         * press is taken, whether React handles it or the fragment closes.
         */
        fun onBackPressed(context: Activity): Boolean {
            if (context is FragmentActivity) {
                val fragment = context.supportFragmentManager.fragments.lastOrNull()
                if (fragment != null && fragment is YHReactFragment) {
                    fragment.onBackPressed()
                    return true
                }
            }
            return false
        }

        private fun newInstance(
            moduleName: String,
            pageName: String,
            callbackId: String?,
            props: String?
        ): YHReactFragment {
            val fragment = YHReactFragment()
            // These keys must match the ones read back in onCreate.
            val args = Bundle()
            args.putString("moduleName", moduleName)
            args.putString("pageName", pageName)
            args.putString("requestId", callbackId)
            args.putString("props", props)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was built without newInstance, for example by a
        // bare constructor call.
        mModuleName = requireArguments().getString("moduleName")
        mPageName = requireArguments().getString("pageName")
        mRequestId = requireArguments().getString("requestId")
        mProps = requireArguments().getString("props")
        // mReactDelegate is lateinit and every later lifecycle override uses it, so it must be set
        // here, before onCreateView.
        mReactDelegate = ReactFragmentDelegate(this,
            requireActivity(),
            getReactNativeHost(),
            mModuleName,
            Bundle().apply {
                putString("moduleName", mModuleName)
                putString("pageName", mPageName)
                putString("requestId", mRequestId)
                putString("props", mProps)
            },
            mRequestId
        )
        // Loading here, not in onCreateView, means reactRootView already exists when the view is
        // requested.
        mReactDelegate.loadApp()
    }

    /**
     * Read on each call, so a host replaced through reflection in YHReactNativeDev applies to
     * fragments created afterward.
     */
    private fun getReactNativeHost(): ReactNativeHost {
        return YHReactNative.reactNativeHost
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return mReactDelegate.reactRootView
    }

    override fun onResume() {
        super.onResume()
        mReactDelegate.onHostResume()
    }

    override fun onPause() {
        super.onPause()
        mReactDelegate.onHostPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mReactDelegate.onHostDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mReactDelegate.onActivityResult(requestCode, resultCode, data, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it reports that it handled the result; otherwise it
        // stays for later results.
        if (mPermissionListener != null && mPermissionListener!!.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        ) {
            mPermissionListener = null
        }
    }

    override fun requestPermissions(
        permissions: Array<out String>,
        requestCode: Int,
        listener: PermissionListener?
    ) {
        // Only one listener is kept, so a new request replaces any pending one.
        mPermissionListener = listener
        requestPermissions(permissions, requestCode)
    }

    override fun checkPermission(permission: String, pid: Int, uid: Int): Int {
        val activity = this.activity
        // PERMISSION_DENIED is returned while the fragment is detached.
        return activity?.checkPermission(permission, pid, uid) ?: PackageManager.PERMISSION_DENIED
    }

    override fun checkSelfPermission(permission: String): Int {
        val activity = this.activity
        return activity?.checkSelfPermission(permission) ?: PackageManager.PERMISSION_DENIED
    }

    /**
     * React calls this when JS does not consume the back press, so the fragment closes itself.
     */
    override fun invokeDefaultOnBackPressed() {
        finish()
    }

    fun onBackPressed() {
        // The delegate gets first chance; the fragment removes itself only when React did not
        // handle the press.
        if (!mReactDelegate.onBackPressed()) {
            finish()
        }
    }

    private fun finish() {
        // When detached, activity is null and nothing happens. onResume is called directly on the
        // next fragment, which passes onHostResume to its delegate.
        val activity = this.activity
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitNowAllowingStateLoss()
        // Resume the topmost remaining React fragment, if any
        (activity?.supportFragmentManager?.fragments?.findLast { it != this } as? YHReactFragment)?.onResume()
    }
}
