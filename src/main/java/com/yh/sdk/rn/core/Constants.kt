/*
 * Holds the fixed file names for the JS bundle and its info file, their temp counterparts, the
 * default asset bundle entries and the root directory for stored bundles.
 */
package com.yh.sdk.rn.core

import java.io.File

internal object Constants {
    const val FIXED_BUNDLE_NAME = "index.android.bundle"
    const val FIXED_BUNDLE_INFO_NAME = "index.android.bundle.info"

    const val FIXED_TEMP_BUNDLE_INFO_NAME = "temp.index.android.bundle.info"
    const val FIXED_TEMP_NEW_BUNDLE_NAME = "temp.index.android.bundle"

    private const val YH_REACT_NATIVE_DIR_NAME = "yhreactnative"

    private const val BUNDLE_DIR_NAME = "bundle"

    const val DEFAULT_ASSET_BUNDLE = "assets://$FIXED_BUNDLE_NAME"

    const val DEFAULT_ASSET_BUNDLE_INFO = FIXED_BUNDLE_INFO_NAME

    const val DEFAULT_MAIN_BUNDLE_NAME = "index"

    /**
     * Built on each read as yhreactnative/bundle joined with the platform separator; it is a
     * relative path with no base directory.
     */
    val YHRNBundleRootDir: String
        get() = YH_REACT_NATIVE_DIR_NAME + File.separator + BUNDLE_DIR_NAME
}
