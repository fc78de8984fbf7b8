/*
 * Shares plain text through the Android system chooser, and reports every other content type as
 * unsupported straight away. Each share entry point first records mStartTime. The text path builds
 * an ACTION_SEND intent, and sendIntent registers this object for activity results before it
 * launches the chooser. onActivityResult then turns the matching result into success or failure
 * and unregisters. Every outcome passes through onSuccess or onFailed, which send a ShareResult to
 * ShareManagerImpl's shareCallback, with the elapsed time measured from mStartTime.
 */
package com.yh.sdk.intl.share.manager.impl

import android.app.Activity
import android.content.Intent
import com.yh.sdk.intl.callback.ActivityResultCallback
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.intl.share.constants.YHShareCode
import com.yh.sdk.intl.share.entity.ShareResult
import com.yh.sdk.intl.share.entity.YhShareContent
import com.yh.sdk.intl.share.entity.YhShareImageContent
import com.yh.sdk.intl.share.entity.YhShareLinkContent
import com.yh.sdk.intl.share.entity.YhShareTextContent
import com.yh.sdk.intl.share.entity.YhShareVideoContent
import com.yh.sdk.intl.share.util.ShareLogUtils

class SystemShareManager : ThirdShareManagerAdapter(), ActivityResultCallback {

    companion object {
        /**
         * Marks the chooser launch so that onActivityResult can pick out its own result and ignore
         * results with other request codes.
         */
        private const val REQUEST_CODE = 30002
    }

    /**
     * Start time in milliseconds, set by each share entry point; each ShareResult's elapsedTime is
     * the current time minus this value.
     */
    private var mStartTime: Long = 0
    private fun sendIntent(intent: Intent){
        // Registration has to happen before the launch, or the chooser's result would never reach
        // onActivityResult; it is removed there once the matching code arrives.
        YHSDK.sharedInstance().registerActivityResultCallback(this)
        val chooser = Intent.createChooser(intent, "")
        val activity = YHSDK.sharedInstance().activity
        activity.startActivityForResult(chooser, REQUEST_CODE)
    }

    override fun shareText(textContent: YhShareTextContent) {
        ShareLogUtils.LogInfo("call_system_share")
        mStartTime = System.currentTimeMillis()
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, textContent.text)
        intent.type = "text/plain"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        sendIntent(intent)
    }

    override fun shareUrl(linkContent: YhShareLinkContent) {
        ShareLogUtils.LogInfo("call_system_share")
        mStartTime = System.currentTimeMillis()
        // Links, images, videos and combined content all stop here: no chooser is shown and
        // SHARE_MODE_UNSUPPORTED is reported at once, so elapsedTime is close to zero.
        onFailed(YHShareCode.SHARE_MODE_UNSUPPORTED)
    }

    override fun shareImage(imageContent: YhShareImageContent) {
        ShareLogUtils.LogInfo("call_system_share")
        mStartTime = System.currentTimeMillis()
        onFailed(YHShareCode.SHARE_MODE_UNSUPPORTED)
    }

    override fun shareVideo(videoContent: YhShareVideoContent) {
        ShareLogUtils.LogInfo("call_system_share")
        mStartTime = System.currentTimeMillis()
        onFailed(YHShareCode.SHARE_MODE_UNSUPPORTED)
    }

    override fun combinedShare(shareContents: MutableList<YhShareContent>) {
        ShareLogUtils.LogInfo("call_system_share")
        mStartTime = System.currentTimeMillis()
        onFailed(YHShareCode.SHARE_MODE_UNSUPPORTED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE){
            // A cancelled chooser still counts as SHARE_SUCCEED; only other result codes report
            // SHARE_FAILED, with the result intent's data string as the message, or null when no
            // intent came back.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED){
                onSuccess()
            }else{
                onFailed(YHShareCode.SHARE_FAILED, data?.dataString)
            }
            // Unregistering happens only for the matching code, so a pending share keeps listening
            // through unrelated activity results.
            YHSDK.sharedInstance().unRegisterActivityResultCallback(this)
        }
    }

    private fun onSuccess(){
        val shareResult = ShareResult()
        shareResult.code = YHShareCode.SHARE_SUCCEED
        shareResult.elapsedTime = System.currentTimeMillis() - mStartTime
        ShareManagerImpl.getInstance().shareCallback.onSharedFinish(shareResult)
        ShareLogUtils.LogInfo("system_share_result", shareResult)
    }

    private fun onFailed(errorCode: Int, errMsg: String? = null){
        val shareResult = ShareResult()
        shareResult.code = errorCode
        shareResult.errMsg = errMsg
        shareResult.elapsedTime = System.currentTimeMillis() - mStartTime
        ShareManagerImpl.getInstance().shareCallback.onSharedFinish(shareResult)
        ShareLogUtils.LogInfo("system_share_result", shareResult)
    }
}
