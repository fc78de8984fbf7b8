/*
 * Update progress hooks that OfflineManager implements to track temp info, log versions and finish
 * updates.
 */
package com.yh.sdk.rn.core.offline

interface UpdateCallback {
    fun resetTempBundle()

    fun bundleInfoFetchSuccess(remoteVersion: String)

    fun bundleInfoDownloadSuccess(tempBundleInfoData: BundleInfoData)

    fun nowIsUpToDate()

    fun downloadSuccess(tempBundleInfoData: BundleInfoData)

    fun downloadFailed(code: BundleUpdateCode)
}
