/*
 * Wraps the Android entry of a bundle manifest, holding its download info.
 */
package com.yh.sdk.rn.core.offline

data class BundleFileData(val android: InfoData)
