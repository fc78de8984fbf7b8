/*
 * Download locations and the expected MD5 checksum for one bundle file.
 */
package com.yh.sdk.rn.core.offline

data class InfoData(
    val urls: List<String>,
    val md5: String
)
