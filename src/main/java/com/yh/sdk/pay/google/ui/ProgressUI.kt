/*
 * A full-window dialog that shows only a spinner and cannot be cancelled by the user. It skips
 * show or dismiss when the owning activity can no longer host it.
 */
package com.yh.sdk.pay.google.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import com.yh.sdk.common.util.UiUtils
import com.yh.sdk.pay.google.R

class ProgressUI(private val activity: Activity) : Dialog(activity, R.style.YHPayProgress) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UiUtils.setFullWindowMode(window)
        setCancelable(false)
        setContentView(ProgressBar(context))
    }

    override fun show() {
        if (!isShowing) {
            // Showing a dialog on a finishing or destroyed activity can throw, so the call is
            // skipped.
            if (!activity.isFinishing && !activity.isDestroyed) {
                super.show()
            }
        }
    }

    override fun dismiss() {
        if (isShowing) {
            // Dismissing is still allowed while the activity is finishing; only a destroyed
            // activity is skipped.
            if (!activity.isDestroyed) {
                super.dismiss()
            }
        }
    }
}
