/*
 * Numeric result codes passed to the offline update callback; every failure is negative.
 */
package com.yh.sdk.rn.core.offline

enum class BundleUpdateCode(val code: Int) {
    SUCCESS(0),
    CONFIG_ERROR(-101),
    DOWNLOAD_ERROR(-102),
    MD5_ERROR(-103),
    OVERRIDE_ERROR(-104),
    OTHER_ERROR(-105)
}
