/*
 * Full bundle manifest combining version, Android file info and optional global config.
 */
package com.yh.sdk.rn.core.offline

import com.google.gson.JsonObject

internal class BundleInfoDataAll(
    val version: String,  // 当前离线包版本号
    val bundleFile: BundleFileData,
    val globalConfig: JsonObject?
)
