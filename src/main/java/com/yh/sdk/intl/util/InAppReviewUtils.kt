/*
 * Wraps the Google Play in-app review flow, which may be absent at runtime, and calls it through
 * reflection so that it works with either of two Task types. isSupport checks that the review
 * classes load, and isNewVersion checks the return type of requestReviewFlow to choose between the
 * gms Task and the older play core Task. preInAppReview fetches a ReviewInfo ahead of time, and
 * openInAppReview launches with that cached info or else requests a fresh one.
 * openInAppReviewWithPolicy keeps a call counter and the last app version code in MMKV, and opens
 * the review only when the counter has passed LIMIT_COUNT and the version differs from the stored
 * one.
 */
package com.yh.sdk.intl.util

import android.app.Activity
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.tencent.mmkv.MMKV
import com.yh.sdk.intl.core.YHSDK

object InAppReviewUtils {

    private const val CACHE_NAME = "sdk-InAppReview"
    private const val CACHE_KEY_COUNT = "count"
    private const val CACHE_KEY_LAST_VERSION = "last_version"
    private const val LIMIT_COUNT = 4

    /**
     * True only when ReviewManagerFactory can be loaded; every public entry point returns early
     * when it is false.
     */
    internal val isSupport =
        runCatching { Class.forName("com.google.android.play.core.review.ReviewManagerFactory");true }.getOrDefault(
            false
        )
    /**
     * True when requestReviewFlow returns the gms Task; false when review support is missing or
     * the reflective lookup throws.
     */
    private val isNewVersion = runCatching {
        isSupport && Class.forName("com.google.android.play.core.review.ReviewManager")
            .getDeclaredMethod("requestReviewFlow")
            .returnType.name == "com.google.android.gms.tasks.Task"
    }.getOrDefault(false)

    // Held as Any so that its methods are always called reflectively
    private val reviewManager: Any? by lazy {
        // A failure during creation yields null, which turns later ?. calls into no-ops.
        runCatching {
            if (isSupport) ReviewManagerFactory.create(YHSDK.sharedInstance().application) else null
        }.getOrNull()
    }
    /**
     * Filled asynchronously by preInAppReview; the next openInAppReview consumes it and clears it,
     * and until the listener fires, openInAppReview requests its own ReviewInfo.
     */
    private var cacheReview: ReviewInfo? = null
    private val mmkv by lazy {
        MMKV.mmkvWithID(CACHE_NAME)
    }

    /**
     * 获取好评缓存信息，缓存data，openInAppReview生效后清除
     */
    @JvmStatic
    fun preInAppReview() {
        if (!isSupport) return
        // runCatching swallows reflection failures, so a failed request simply leaves cacheReview
        // null.
        runCatching {
            val task = reviewManager?.requestReviewFlow()
            task?.addOnSuccessListenerCompat { reviewInfo -> cacheReview = reviewInfo }
        }
    }

    /**
     * 唤起好评，优先使用缓存信息
     */
    @JvmStatic
    fun openInAppReview() {
        if (!isSupport) return
        runCatching {
            if (cacheReview == null) {
                reviewManager?.requestReviewFlow()?.addOnSuccessListenerCompat {
                    reviewManager?.launchReviewFlow(
                        YHSDK.sharedInstance().getActivity(),
                        it
                    )
                }
            } else {
                reviewManager?.launchReviewFlow(YHSDK.sharedInstance().getActivity(), cacheReview!!)
                cacheReview = null
            }
        }
    }

    /**
     * 按调用次数与应用版本控制好评弹窗：次数超过LIMIT_COUNT且版本变化时才唤起
     */
    @JvmStatic
    fun openInAppReviewWithPolicy() {
        if (!isSupport) return
        // A missing counter starts at 1, so the first four calls store 2, 3, 4 and 5; the fifth
        // call reads 5, which exceeds 4, and only then is the version compared.
        var count = mmkv.getInt(CACHE_KEY_COUNT, 1)
        if (count > LIMIT_COUNT) {
            val curVersion = mmkv.getLong(CACHE_KEY_LAST_VERSION, 0)
            val application = YHSDK.sharedInstance().application
            val newVersion =
                runCatching {
                    PackageInfoCompat.getLongVersionCode(
                        application.packageManager.getPackageInfo(
                            application.packageName,
                            0
                        )
                    )
                }.getOrDefault(0L)
            if (curVersion != newVersion) {
                mmkv.putLong(CACHE_KEY_LAST_VERSION, newVersion)
                // After the reset, the counter needs four more calls to pass the limit again, and
                // it opens the review only if the version has changed by then.
                count = 1 //reset count
                mmkv.putInt(CACHE_KEY_COUNT, count)
                openInAppReview()
                // Returning here skips the increment below, so the stored count stays 1.
                return
            }
        }
        // This line is also reached when the counter is over the limit but the version is
        // unchanged, so the counter keeps growing.
        count++
        mmkv.putInt(CACHE_KEY_COUNT, count)
    }

    private fun Any.addOnSuccessListenerCompat(success: (ReviewInfo) -> Unit) {
        if (!isSupport) return
        // A failed cast attaches no listener at all, and success results that are not ReviewInfo
        // are ignored.
        if (isNewVersion) {
            (this as? Task<Any>)?.addOnSuccessListener { if (it is ReviewInfo) success(it) }
        } else {
            (this as? com.google.android.play.core.tasks.Task<Any>)?.addOnSuccessListener { if (it is ReviewInfo) success(it) }
        }
    }

    /**
     * Looks the method up on the manager's runtime class and returns whatever it returns as Any,
     * which addOnSuccessListenerCompat then casts to a Task.
     */
    private fun Any.requestReviewFlow() =
        this::class.java.getDeclaredMethod("requestReviewFlow").invoke(this)

    private fun Any.launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) =
        this::class.java.getDeclaredMethod(
            "launchReviewFlow",
            Activity::class.java,
            ReviewInfo::class.java
        ).invoke(this, activity, reviewInfo)
}
