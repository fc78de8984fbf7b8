/*
 * Decides whether one dotted version string is strictly newer than another.
 */
package com.yh.sdk.rn.core.utils

internal object VersionUtils {
    /**
     * Walks only newVersion's segments, and null or non-numeric parts count as 0. For example,
     * "1.2" vs "1.10" gives true (2<10), and equal versions give false.
     */
    fun compareVersion(oldVersion: String?, newVersion: String?): Boolean {
        val oldVersionList = oldVersion?.split("\\.".toRegex())?.map { it.toIntOrNull() ?: 0 } ?: listOf(0)
        val newVersionList = newVersion?.split("\\.".toRegex())?.map { it.toIntOrNull() ?: 0 } ?: listOf(0)
        newVersionList.forEachIndexed { index, newV ->
            val oldV = oldVersionList.getOrNull(index) ?: 0
            if (oldV < newV) return true
            if (oldV > newV) return false
        }
        return false
    }
}
