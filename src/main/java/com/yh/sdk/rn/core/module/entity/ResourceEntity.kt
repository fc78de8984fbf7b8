/*
 * Describes one picked or captured file, with its size in kilobytes.
 */
package com.yh.sdk.rn.core.module.entity

data class ResourceEntity(
    var mimeType: String? = null,
    var resourceUri: String? = null,
    var thumbnailUri: String? = null,
    var size: Long = 0
)
