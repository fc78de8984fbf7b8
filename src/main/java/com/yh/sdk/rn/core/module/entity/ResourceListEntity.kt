/*
 * Wraps the list of resources handed to the file chooser callback.
 */
package com.yh.sdk.rn.core.module.entity

data class ResourceListEntity(
    var uriList: List<ResourceEntity>? = null,
)
