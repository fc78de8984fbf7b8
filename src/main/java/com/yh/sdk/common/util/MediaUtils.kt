/*
 * Copies an image or video, given as a file path or a Uri string, into the shared media library
 * and reports the new MediaStore Uri through a callback. Below Android Q, copyToAlbum first
 * ensures WRITE_EXTERNAL_STORAGE is granted. copyToAlbumReal then reads the source on a background
 * Task, insertMedia creates the media row, the bytes are streamed into it and finishPending
 * publishes it. Below Q the row points at a file under Pictures/<app label> whose name
 * queryMediaV28 keeps unique; from Q on it is a pending entry with that relative path. Every
 * outcome arrives as a Result, which copyToAlbumJava rewraps as a JavaResult.
 */
package com.yh.sdk.common.util

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import bolts.Task

import com.yh.sdk.common.YHCommon
import com.yh.sdk.common.callback.JavaResult
import com.yh.sdk.common.permission.OnPermissionCallback
import com.yh.sdk.common.permission.XXPermissions

import java.io.File
import java.io.FileNotFoundException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MediaUtils {

    /**
     * Chooses both the MIME type and the MediaStore collection used by insertMedia.
     */
    enum class MediaType {
        IMAGE,
        VIDEO
    }

    @JvmStatic
    fun copyToAlbumJava(activity: Activity, filePathInput: String, type: MediaType, callback: (JavaResult<Uri?>) -> Unit) {
        // The cast only restores the Uri? type that JavaResult.result loses by returning
        // JavaResult<*>.
        copyToAlbum(activity, filePathInput, type) { callback(JavaResult.result(it) as JavaResult<Uri?>) }
    }

    /**
     * copy到相册
     * @param filePathInput 文件路径, 可以是普通文件路径，也可以是Uri
     * @param type 媒体类型：图片或视频
     */
    @JvmStatic
    fun copyToAlbum(activity: Activity, filePathInput: String, type: MediaType, callback: (Result<Uri?>) -> Unit) {
        val filePath = if (filePathInput.startsWith("/")) "file:$filePathInput" else filePathInput

        // The storage permission is only checked below Q; from Q on the copy goes straight ahead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!XXPermissions.isGranted(
                        YHCommon.getApplication(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // Permissions not declared in the manifest cannot be requested at runtime, so the
                // call fails at once instead of prompting.
                if (!XXPermissions.checkManifestPermissions(
                            YHCommon.getApplication(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    callback(Result.failure(MissingPermissionException("Missing ${Manifest.permission.WRITE_EXTERNAL_STORAGE}")))
                } else {
                    // The request runs asynchronously, and the callback fires later from onGranted
                    // or onDenied.
                    XXPermissions.with(activity)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(
                                    permissions: List<String>,
                                    allGranted: Boolean
                                ) {
                                    copyToAlbumReal(activity, filePath, type, callback)
                                }

                                override fun onDenied(
                                    permissions: List<String>,
                                    doNotAskAgain: Boolean
                                ) {
                                    // Any denial, including one marked do-not-ask-again, is
                                    // reported as DeniedPermissionException.
                                    callback(Result.failure(DeniedPermissionException("Denied ${Manifest.permission.WRITE_EXTERNAL_STORAGE}")))
                                }
                            })
                }
            } else {
                copyToAlbumReal(activity, filePath, type, callback)
            }
        } else {
            copyToAlbumReal(activity, filePath, type, callback)
        }
    }

    private fun copyToAlbumReal(
        context: Context,
        filePath: String,
        type: MediaType,
        callback: (Result<Uri?>) -> Unit
    ) {
        // All stream and MediaStore work runs on a bolts background thread, so the callback is
        // invoked on that thread and not on the caller's.
        Task.callInBackground {
            // A thrown exception and a null stream are both folded into null here, then reported
            // together as FileNotFoundException.
            val input = runCatching {
                context.contentResolver.openInputStream(Uri.parse(filePath))
            }.getOrNull()
            if (input == null) {
                callback(Result.failure(FileNotFoundException("Not found or read file from $filePath")))
                return@callInBackground
            }
            // Succeeds with a null Uri when no media row could be created; fails when the row's
            // output cannot be opened.
            callback(runCatching {
                // use closes the source stream whether the insert, the write or finishPending
                // succeeds or throws.
                input.use { input ->
                    val resolver = YHCommon.getApplication().contentResolver
                    // also passes the inserted Uri through as the result, so the callback receives
                    // the new media Uri once the copy finishes.
                    insertMedia(resolver, type)?.also { mediaUri ->
                        outputStream(mediaUri, resolver)?.use {
                            // copyTo returns the number of bytes copied, which finishPending
                            // records as the size below Q.
                            finishPending(mediaUri, resolver, input.copyTo(it))
                        } ?: error("Cannot write $mediaUri")
                    }
                }
            })
        }
    }

    private fun finishPending(uri: Uri, resolver: ContentResolver, size: Long) {
        val values: ContentValues = ContentValues()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // A zero-byte copy leaves SIZE unset rather than writing 0.
            if (size > 0) {
                values.put(MediaStore.MediaColumns.SIZE, size)
            }
            resolver.update(uri, values, null, null)
            // Below Q the media scanner broadcast asks the system to index the new item.
            YHCommon.getApplication().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        } else {
            // From Q on, clearing IS_PENDING makes the entry visible to other apps; insertMedia
            // sets it to 1.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
    }

    private fun outputStream(
        uri: Uri,
        resolver: ContentResolver
    ): OutputStream? {
        // Returns null instead of throwing; the caller then skips the write and fails.
        return try {
            resolver.openOutputStream(uri)
        } catch (_: FileNotFoundException) {
            null
        }
    }

    /**
     * 插入媒体库
     */
    @Throws(MissingPermissionException::class)
    private fun insertMedia(resolver: ContentResolver, type: MediaType): Uri? {
        val values: ContentValues = ContentValues()

        // MediaStore date columns are in seconds, hence the division of the millisecond clock.
        val time = System.currentTimeMillis() / 1000
        values.put(MediaStore.Images.Media.DATE_ADDED, time)
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time)
        values.put(
            MediaStore.MediaColumns.MIME_TYPE,
            when (type) {
                // The MIME type comes only from the requested type, not from the source's
                // contents, so every image is labelled PNG.
                MediaType.IMAGE -> "image/png"
                MediaType.VIDEO -> "video/mp4"
            }
        )
        // The name has no extension and is unique only to the second, for example "YHMEDIA_"
        // followed by the yyyyMMdd_HHmmss timestamp.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val displayName = "YHMEDIA_${timeStamp}"
        var fileName = displayName

        val appLabel = YHCommon.getApplication().applicationInfo.loadLabel(YHCommon.getApplication().packageManager).toString()
        var recordUri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Videos also go under the Pictures directory, inside a folder named after the app
            // label.
            val relativePath = Environment.DIRECTORY_PICTURES + File.separator + appLabel
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            // The entry stays hidden until finishPending clears this flag after the bytes are
            // written.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
             recordUri =
                when (type) {
                    MediaType.IMAGE ->
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

                    MediaType.VIDEO ->
                        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                }


        } else {
            // Below Q the target is a real file path, so the album folder must exist first.
            val albumDir = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    appLabel
            )
            if (!albumDir.exists()) {
                // mkdir creates only one level; if it fails, null is returned and the caller
                // reports success with a null Uri.
                if (!albumDir.mkdir()) {
                    return null
                }
            }

            val collection: Uri
            when (type) {
                MediaType.IMAGE -> {
                    collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }

                MediaType.VIDEO -> {
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
            }

            // Since displayName has no extension, extension is empty and candidates go
            // "YHMEDIA_x", then "YHMEDIA_x(1)", "YHMEDIA_x(2)", and so on.
            var tempFile = File(albumDir, fileName)

            var i = 1
            val nameWithoutExtension = tempFile.nameWithoutExtension
            val extension = tempFile.extension
            // The loop stops at the first name that matches neither an existing file nor a
            // MediaStore row with that DATA path.
            var existingUri: Uri? = queryMediaV28(resolver, collection, tempFile.absolutePath)
            while (existingUri != null) {
                fileName = "$nameWithoutExtension($i)" + if (extension.isEmpty()) "" else ".$extension"
                tempFile = File(albumDir, fileName)
                existingUri = queryMediaV28(resolver, collection, tempFile.absolutePath)
                i++
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, tempFile.name)
            // Below Q, the DATA column fixes the on-disk file the inserted row refers to.
            values.put(MediaStore.MediaColumns.DATA, tempFile.absolutePath)

            recordUri = when (type) {
                MediaType.IMAGE ->
                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                MediaType.VIDEO ->
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
        }
        // insert may return null, which copyToAlbumReal treats as success with no Uri.
        return resolver.insert(recordUri, values)
    }

    /**
     * Finds an existing media entry for a path, used to avoid name clashes below Q.
     */
    private fun queryMediaV28(resolver: ContentResolver, collection: Uri, mediaPath: String): Uri? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and above the check is skipped, so every name counts as free.
            return null
        }
        val mediaFile = File(mediaPath)
        // A file already on disk counts as a clash even without a MediaStore row.
        return if (mediaFile.exists()) {
            Uri.fromFile(mediaFile)
        } else {
            val query = resolver.query(
                    collection,
                    arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA),
                    "${MediaStore.MediaColumns.DATA} == ?",
                    arrayOf(mediaPath),
                    null
            )
            query?.use {
                // Only the first matching row is used, and its id is appended to the collection
                // Uri.
                if (it.moveToNext()) {
                    val idColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    return ContentUris.withAppendedId(collection, it.getLong(idColumn))
                }
            }
            // Reached when the cursor is null or has no match, meaning the path is free.
            null
        }
    }

    /**
     * Both are passed to the callback as Result failures and are never thrown to the caller.
     */
    class DeniedPermissionException(msg: String): RuntimeException(msg)
    class MissingPermissionException(msg: String): RuntimeException(msg)
}
