/*
 * Creates uniquely named temporary capture files and later removes them. The getters use the
 * external app files directory when it exists and internal storage otherwise. clearCaptureCache
 * sweeps both locations by the shared name prefix, so files are found whichever directory was used
 * when they were made.
 */
package com.yh.sdk.rn.core.utils

import com.yh.sdk.intl.core.YHSDK
import java.io.File
import java.util.UUID

internal object CameraCaptureUtils {
    private const val CAMERA_CACHE_PREFIX = "yh_rn_capture_cache_"

    fun clearCaptureCache() {
        val application = YHSDK.sharedInstance().application
        val externalDir = application.getExternalFilesDir("")
        if (externalDir?.exists() == true) {
            deleteFile(externalDir.absolutePath)
        }
        deleteFile(application.filesDir.absolutePath)
    }

    /**
     * Despite the name, this deletes only direct children whose names carry the prefix, never the
     * directory itself; subfolders are not walked and failed deletes are ignored.
     */
    private fun deleteFile(filePath: String) {
        val dir = File(filePath)
        if (dir.exists().not()) return
        dir.listFiles()
            ?.filter {
                it.exists() && it.name.startsWith(CAMERA_CACHE_PREFIX)
            }
            ?.forEach {
                it.delete()
            }
    }

    private fun getCacheDirectory(): String {
        val application = YHSDK.sharedInstance().application
        val externalDir = application.getExternalFilesDir("")
        return if (externalDir?.exists() == true) {
            externalDir.absolutePath
        } else {
            application.filesDir.absolutePath
        }
    }

    fun getTempImageFile(): File {
        // Only builds a path such as <dir>/yh_rn_capture_cache_<uuid>.png without creating
        // anything on disk; the random UUID keeps repeated calls apart.
        return File(getCacheDirectory() + File.separator + CAMERA_CACHE_PREFIX + UUID.randomUUID() + ".png")
    }

    fun getTempVideoFile(): File {
        return File(getCacheDirectory() + File.separator + CAMERA_CACHE_PREFIX + UUID.randomUUID() + ".mp4")
    }
}
