package com.yh.sdk.rn.core.utils

import android.content.Context
import java.io.File

/**
 * File helpers for the offline bundle directories.
 */
internal object FileUtils {

    fun deleteFile(file: File): Boolean = !file.exists() || file.delete()

    /**
     * Deletes the directory with everything under it.
     */
    fun deleteDir(dir: File): Boolean = !dir.exists() || dir.deleteRecursively()

    /**
     * The directory dirName under the app's internal files dir, created if missing.
     */
    fun getInternalFilesDir(context: Context, dirName: String): File =
        File(context.filesDir, dirName).apply { mkdirs() }

    /**
     * Moves from onto to, replacing an existing file at to.
     */
    fun rename(from: String, to: String): Boolean {
        val target = File(to)
        return File(from).exists() && deleteFile(target) && File(from).renameTo(target)
    }
}
