/*
 * Parsed bundle info file: a version string plus an optional raw JSON global config.
 */
package com.yh.sdk.rn.core.offline

import com.google.gson.JsonObject

class BundleInfoData(
    val version: String,
    val globalConfig: JsonObject?
)
