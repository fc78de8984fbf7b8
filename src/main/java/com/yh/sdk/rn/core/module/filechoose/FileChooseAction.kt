/*
 * Opens a system chooser that combines a content picker with photo and video capture, then turns
 * the result into a ResourceListEntity for an InnerCallback. chooseResources stores the callback
 * and two fresh temp files in fields, registers itself with YHSDK for activity results and
 * launches the chooser. onActivityResult unregisters, reads picked items first and falls back to
 * the temp capture files only when the intent carries no item. Each resource gets its MIME type
 * from the content resolver, a size in whole kilobytes and a thumbnail URI, which is a generated
 * PNG frame for videos. Only the latest request's callback and files are kept.
 */
package com.yh.sdk.rn.core.module.filechoose

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.yh.sdk.common.callback.InnerCallback
import com.yh.sdk.intl.callback.ActivityResultCallback
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.rn.core.module.YHPlatformModule
import com.yh.sdk.rn.core.module.entity.ResourceEntity
import com.yh.sdk.rn.core.module.entity.ResourceListEntity
import com.yh.sdk.rn.core.utils.CameraCaptureUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class FileChooseAction : ActivityResultCallback {

    /**
     * Set by chooseResources and read in onActivityResult; each outcome calls it once, with either
     * onSuccess or onFailure(-1, ...).
     */
    var mFileChooseCallback: InnerCallback<ResourceListEntity>? = null
    /**
     * Temp target handed to the photo capture intent through FileProvider and checked after the
     * result to detect a capture.
     */
    var mImageFile: File? = null
    /**
     * Temp target handed to the video capture intent and checked after the photo file.
     */
    var mVideoFile: File? = null

    fun chooseResources(
        type: String,
        resourceNumber: Int,
        callback: InnerCallback<ResourceListEntity>
    ) {
        val hasImage = type.contains("image")
        val hasVideo = type.contains("video")
        val hasAllType = TextUtils.equals(type, "*/*")

        mImageFile = CameraCaptureUtils.getTempImageFile()
        mVideoFile = CameraCaptureUtils.getTempVideoFile()
        mFileChooseCallback = callback

        val activity = YHSDK.sharedInstance().topActivity
        val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
        if (hasAllType) {
            contentIntent.type = type
        } else {
            contentIntent.type = "*/*"
            if (hasImage && hasVideo) {
                contentIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            } else if (hasImage) {
                contentIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
            } else {
                contentIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
            }
        }
        // Only the sign of resourceNumber is used: any positive value, e.g. 3, allows multiple
        // selection, and 0 allows a single item.
        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, resourceNumber > 0)
        // Must match the authority of the FileProvider that serves these temp files, or
        // getUriForFile throws.
        val authorities = YHSDK.sharedInstance().application.applicationInfo.packageName + ".yh_rn_provider"

        val initialIntents = mutableListOf<Intent>()
        // Capture options appear beside the picker in the chooser, and each one writes into its
        // temp file through EXTRA_OUTPUT.
        if (hasAllType || hasImage) {
            val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authorities, mImageFile!!))
            }
            initialIntents.add(imageCaptureIntent)
        }
        if (hasAllType || hasVideo) {
            val videoCaptureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authorities, mVideoFile!!))
            }
            initialIntents.add(videoCaptureIntent)
        }

        // Wraps the picker in a chooser with an empty title so the capture intents can be offered
        // as initial options.
        val finalIntent = Intent.createChooser(contentIntent, "")
        finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toTypedArray())

        // Registration happens before launch so the result is delivered. The request code must
        // match the code checked in onActivityResult.
        YHSDK.sharedInstance().registerActivityResultCallback(this)
        activity.startActivityForResult(finalIntent, YHPlatformModule.FILE_CHOOSER_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored and leave this callback registered.
        when (requestCode) {
            YHPlatformModule.FILE_CHOOSER_REQUEST_CODE -> {
                // Unregistering first means every exit below, including the early returns, leaves
                // no stale registration.
                YHSDK.sharedInstance().unRegisterActivityResultCallback(this)
                if (resultCode != Activity.RESULT_OK) {
                    mFileChooseCallback?.onFailure(-1, "file pick failure")
                } else {
                    val topActivity = YHSDK.sharedInstance().activity
                    val uriListEntity = ResourceListEntity()
                    val resourceList = mutableListOf<ResourceEntity>()
                    uriListEntity.uriList = resourceList

                    // Picked items take priority over camera output
                    if (data != null) {
                        // multiple items from the picker
                        data.clipData?.let { clipData ->
                            val itemCount = clipData.itemCount;
                            // Each clip item becomes one entity in selection order, and the whole
                            // batch is delivered in a single onSuccess.
                            for (index in 0 until itemCount) {
                                val uri: Uri = clipData.getItemAt(index).uri
                                val fileSizeByUri = getFileSizeByUri(uri)
                                resourceList.add(getResourceEntity(uri, fileSizeByUri))
                            }

                            mFileChooseCallback?.onSuccess(uriListEntity)
                            return
                        }

                        // single item from the picker
                        data.dataString?.let {
                            // Reached only without clipData, when a single picked item arrives as
                            // the intent's data URI.
                            val uri = Uri.parse(it)
                            val fileSizeByUri = getFileSizeByUri(uri)
                            resourceList.add(getResourceEntity(uri, fileSizeByUri))

                            mFileChooseCallback?.onSuccess(uriListEntity)
                            return
                        }
                    }

                    // Uses the same authority as at launch, so the rebuilt URIs point at the files
                    // given to the capture intents.
                    val authorities = YHSDK.sharedInstance().application.applicationInfo.packageName + ".yh_rn_provider"
                    // from camera
                    mImageFile?.let {
                        if (it.exists()) {
                            val uri = FileProvider.getUriForFile(topActivity, authorities, it)
                            val fileSizeByUri = getFileSizeByUri(uri)
                            // A missing file fails exists() and an empty one gives size 0, so an
                            // unused photo file falls through to the video file.
                            if (fileSizeByUri != 0L) {
                                resourceList.add(getResourceEntity(uri, fileSizeByUri))
                                mFileChooseCallback?.onSuccess(uriListEntity)
                                return
                            }
                        }
                    }


                    // from camera
                    mVideoFile?.let {
                        if (it.exists()) {
                            val uri = FileProvider.getUriForFile(topActivity, authorities, it)
                            val fileSizeByUri = getFileSizeByUri(uri)
                            if (fileSizeByUri != 0L) {
                                resourceList.add(getResourceEntity(uri, fileSizeByUri))
                                mFileChooseCallback?.onSuccess(uriListEntity)
                                return
                            }
                        }
                    }
                    // Nothing was picked or captured.
                    mFileChooseCallback?.onFailure(-1, "file pick failure")
                }
            }
        }
    }

    /**
     * Drops the activity result registration when the owner goes away before a result arrives.
     */
    fun onDestroy() {
        YHSDK.sharedInstance().unRegisterActivityResultCallback(this)
    }

    private fun getFileSizeByUri(uri: Uri): Long {
        return YHSDK.sharedInstance().activity.let {
            // The size is statSize divided by 1024 with truncation, e.g. 2560 bytes gives 2; a URI
            // that cannot be opened gives 0.
            runCatching { it.contentResolver.openFileDescriptor(uri, "r") }.getOrNull()?.use {
                it.statSize / 1024
            } ?: 0
        }
    }

    private fun getResourceEntity(uri: Uri, fileSize: Long): ResourceEntity {
        val resourceEntity = ResourceEntity()
        val topActivity = YHSDK.sharedInstance().activity
        resourceEntity.resourceUri = uri.toString()
        val mimeType = topActivity.contentResolver.getType(uri)
        resourceEntity.mimeType = mimeType
        // Videos get a generated PNG frame as their thumbnail; everything else, including a null
        // type, reuses its own URI.
        if (mimeType?.contains("video") == true) {
            val thumbnailUri = getThumbnailFromVideoUri(uri)
            resourceEntity.thumbnailUri = thumbnailUri.toString()
        } else {
            resourceEntity.thumbnailUri = uri.toString()
        }
        resourceEntity.size = fileSize
        return resourceEntity
    }

    private fun getThumbnailFromVideoUri(resourceUri: Uri): Uri {
        val activity = YHSDK.sharedInstance().activity
        var videoThumb: Bitmap? = null
        // Target thumbnail size in pixels, used both for scaling and for the black fallback.
        val width = 512
        val height = 384
        val mediaRetriever = MediaMetadataRetriever().apply {
            setDataSource(activity, resourceUri)
        }
        // getScaledFrameAtTime exists only from API 27, so older versions grab a full frame and
        // scale it with ThumbnailUtils; the time 1 is in microseconds, near the start of the
        // video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            videoThumb = mediaRetriever.getScaledFrameAtTime(
                1, MediaMetadataRetriever.OPTION_CLOSEST, width, height
            )
        } else {
            videoThumb = ThumbnailUtils.extractThumbnail(mediaRetriever.getFrameAtTime(1), width, height)
        }
        mediaRetriever.release()

        // If no frame could be decoded, a black 512x384 bitmap stands in, so a thumbnail file is
        // always written.
        if (videoThumb == null) {
            videoThumb = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            videoThumb!!.eraseColor(android.graphics.Color.BLACK)
        }
        val thumbnailFile = CameraCaptureUtils.getTempImageFile()
        BufferedOutputStream(FileOutputStream(thumbnailFile)).let { bufferedOutputStream ->
            videoThumb!!.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream)
            bufferedOutputStream.flush()
            bufferedOutputStream.close()
            return Uri.fromFile(thumbnailFile)
        }
    }
}
