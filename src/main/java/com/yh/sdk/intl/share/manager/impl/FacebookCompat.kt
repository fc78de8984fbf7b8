/*
 * Checks whether the Facebook app can take the platform protocol intent and, if it has reported no
 * protocol versions yet, opens that activity and polls for them on a background coroutine before
 * calling back. Both methods build the same probe intent for the KatanaAppInfo package and resolve
 * it through the package manager. An unresolvable intent or a thrown exception goes straight to
 * the callback. They share one scope: each time a coroutine is launched, the previous scope is
 * cancelled first, so only the newest pending check keeps running.
 */
package com.yh.sdk.intl.share.manager.impl

import android.content.Intent
import com.facebook.internal.NativeProtocol
import com.yh.sdk.intl.core.YHSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

object FacebookCompat {
    /**
     * Null until the first launch; kept so a later call can cancel a poll that is still running.
     */
    private var scope: CoroutineScope? = null

    @JvmStatic
    fun shareWithLaunch(action: (Boolean) -> Unit) {
        runCatching {
            val app = YHSDK.sharedInstance().application
            val katanaInfo = KatanaAppInfo()
            val testIntent: Intent =
                Intent().setAction(NativeProtocol.INTENT_ACTION_PLATFORM_ACTIVITY)
                    .setPackage(katanaInfo.`package`).addCategory(Intent.CATEGORY_DEFAULT)
            val resolveActivity = app.packageManager.resolveActivity(testIntent, 0)
            if (resolveActivity != null) {
                if (katanaInfo.availableVersions.isNullOrEmpty()) {
                    val activity = YHSDK.sharedInstance().activity
                    // NO_HISTORY keeps the opened activity out of the back stack once the user
                    // leaves it.
                    testIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    activity.startActivity(testIntent)
                    scope?.cancel()
                    scope = CoroutineScope(Dispatchers.IO)
                    scope?.launch {
                        // poll until the app reports its protocol versions or the timeout hits
                        val success = withTimeoutOrNull(5000L) {
                            while (isActive) {
                                if (!katanaInfo.availableVersions.isNullOrEmpty()) {
                                    return@withTimeoutOrNull true
                                }
                            }
                            false
                        } ?: false
                        withContext(Dispatchers.IO) {
                            action(success)
                        }

                    }
                } else {
                    // Versions are already known, so the app is not opened and the result is
                    // false.
                    action(false)
                }
            } else {
                action(false)
            }
        }.onFailure {
            action(false)
        }
    }

    @JvmStatic
    fun shareWithCheck(action: () -> Unit) {
        runCatching {
            val app = YHSDK.sharedInstance().application
            val katanaInfo = KatanaAppInfo()
            val testIntent: Intent =
                Intent().setAction(NativeProtocol.INTENT_ACTION_PLATFORM_ACTIVITY)
                    .setPackage(katanaInfo.`package`).addCategory(Intent.CATEGORY_DEFAULT)
            val resolveActivity = app.packageManager.resolveActivity(testIntent, 0)
            if (resolveActivity != null) {
                scope?.cancel()
                scope = CoroutineScope(Dispatchers.IO)
                scope?.launch {
                    // Fetches versions first; the app is opened only when none come back.
                    katanaInfo.fetchAvailableVersions(true)
                    if (katanaInfo.availableVersions.isNullOrEmpty()) {
                        val activity = YHSDK.sharedInstance().activity
                        testIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        activity.startActivity(testIntent)
                        // wait until the app reports its protocol versions
                        withTimeout(5000L) {
                            while (isActive) {
                                if (!katanaInfo.availableVersions.isNullOrEmpty()) {
                                    break
                                }
                            }
                        }
                    }
                    // Called after the versions were found or the wait ended.
                    withContext(Dispatchers.IO) {
                        action()
                    }
                }
            } else {
                // An unresolvable intent or any exception still calls action, without the check.
                action()
            }
        }.onFailure {
            action()
        }
    }
}
