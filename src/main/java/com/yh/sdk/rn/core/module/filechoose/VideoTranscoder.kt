/*
 * Transcodes the video entries of a resource list into temporary files and points those entries at
 * the new files, changing them in place. Each video is handled in its own IO coroutine, which
 * suspends on the transcoder's listener until a terminal event arrives. All jobs are awaited
 * before the callback receives the same list object. A failure or cancellation leaves that entry
 * unchanged and does not stop the other jobs.
 */
package com.yh.sdk.rn.core.module.filechoose

import android.net.Uri
import androidx.core.content.FileProvider
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.strategy.TrackStrategy
import com.yh.sdk.common.callback.InnerCallback
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.rn.core.module.entity.ResourceEntity
import com.yh.sdk.rn.core.utils.CameraCaptureUtils
import com.yh.sdk.rn.core.utils.RNCoreLogUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

object VideoTranscoder {
    @JvmStatic
    fun transcoder(
        resourceList: List<ResourceEntity>?,
        videoTrackStrategy: TrackStrategy?,
        callback: InnerCallback<List<ResourceEntity>>?
    ) {
        // Matching is by substring, so "video/mp4" qualifies, while an entry with a null mime type
        // is dropped because null == true is false.
        val videoUriList = resourceList?.filter { entity ->  entity.mimeType?.contains("video") == true}
        // With a null list or no video entries, nothing is launched and the list is handed back
        // at once.
        if (!videoUriList.isNullOrEmpty()) {
            // A new scope is created on each call and kept nowhere else, so the work does not
            // depend on the caller's lifecycle.
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch{
                // All transcodes start at once, and awaitAll waits until every one of them has
                // resumed.
                videoUriList.map { entity ->
                    async(Dispatchers.IO){
                        val videoFile = CameraCaptureUtils.getTempVideoFile()
                        val authorities = YHSDK.sharedInstance().application.applicationInfo.packageName+".yh_rn_provider"
                        // This content URI is later used to read the output's size and mime type
                        // through the top activity's content resolver.
                        val resultVideoUri = FileProvider.getUriForFile(
                            YHSDK.sharedInstance().topActivity,
                            authorities,
                            videoFile
                        )
                        // Suspends until the transcoder reports completion, cancellation or failure
                        suspendCoroutine { continuation ->
                            try {
                                // The output is written to the temp file's path, and the input is
                                // read from the entity's original URI.
                                Transcoder.into(videoFile.absolutePath)
                                    .addDataSource(YHSDK.sharedInstance().application, Uri.parse(entity.resourceUri))
                                    .setVideoTrackStrategy(videoTrackStrategy)
                                    .setListener(object : TranscoderListener {
                                        override fun onTranscodeProgress(progress: Double) {}
                                        override fun onTranscodeCompleted(successCode: Int) {
                                            // If there is no top activity, the descriptor is null,
                                            // the size becomes 0 and the entity keeps its original
                                            // values.
                                            val descriptor =
                                                YHSDK.sharedInstance().topActivity?.contentResolver?.openFileDescriptor(
                                                    resultVideoUri,
                                                    "r"
                                                )
                                            // Size in KB
                                            val size = descriptor?.statSize?.div(1024) ?: 0L
                                            // Integer division truncates, so 5,000,000 bytes gives
                                            // 4882 KB, and an output under 1024 bytes gives 0 and
                                            // is not applied.
                                            descriptor?.close()
                                            val uriType =
                                                YHSDK.sharedInstance().topActivity?.contentResolver?.getType(resultVideoUri)
                                            // The entity is rewritten only when the output has a
                                            // non-zero size in KB.
                                            if (size > 0) {
                                                entity.size = size
                                                entity.resourceUri = resultVideoUri.toString()
                                                entity.mimeType = uriType
                                            }
                                            continuation.resume(Unit)
                                        }

                                        override fun onTranscodeCanceled() { continuation.resume(Unit)}
                                        override fun onTranscodeFailed(exception: Throwable) {
                                            RNCoreLogUtils.Log.i(
                                                "transcoderInException", mapOf(
                                                    "message" to exception.message,
                                                    "stackTrace" to exception.stackTraceToString(),
                                                )
                                            )
                                            continuation.resume(Unit)
                                        }
                                    }).transcode()
                            } catch (e: Throwable) {
                                // This catches errors thrown while the transcode is being set up
                                // or started, and resuming here keeps awaitAll from waiting
                                // forever.
                                RNCoreLogUtils.Log.i(
                                    "transcoderOutException", mapOf(
                                        "message" to e.message,
                                        "stackTrace" to e.stackTraceToString(),
                                    )
                                )
                                continuation.resume(Unit)
                            }
                        }
                    }
                }.awaitAll()
                // This runs on an IO thread and passes the whole list, including non-video
                // entries, with the video entries updated in place.
                callback?.onSuccess(resourceList)
            }
        } else {
            // This is called synchronously on the caller's thread.
            callback?.onSuccess(resourceList)
        }
    }
}
