/*
 * Decides which React Native JS bundle to load, either the in-app asset or a downloaded copy under
 * the bundle directory, and swaps in newer downloads. initBundleVersion must run first: it reads
 * the cached and temporary info files, and falls back to the asset's info, wiping the directory,
 * when the cache is absent, unreadable or matched by compareVersion. startUpdate hands the URLs,
 * versions and temp paths to a BundleUpdater whose UpdateCallback writes back into this state. A
 * downloaded bundle replaces the cached one only while no caller holds the lock taken by
 * getBundlePathAndLockVersion and released by unLockBundleVersion.
 */
package com.yh.sdk.rn.core.offline

import com.yh.sdk.common.util.GsonUtils
import com.yh.sdk.rn.core.Constants
import com.yh.sdk.rn.core.YHReactNative
import com.yh.sdk.rn.core.utils.FileUtils
import com.yh.sdk.rn.core.utils.RNCoreLogUtils
import com.yh.sdk.rn.core.utils.VersionUtils

import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean

/**
 * RN离线包管理类
 *
 * @param bundleInfoUrls 离线包信息拉取链接
 * @param offlineUpdateCallback 回调升级状态
 */
open class OfflineManager(
    private var bundleInfoUrls: List<String>? = null,
    private var offlineUpdateCallback: ((Int) -> Unit)? = null
) {

    /**
     * Bundle info in use; null until initBundleVersion, after which it is either the parsed cache
     * file or the very same object as the in-app info.
     */
    private var mBundleInfoData: BundleInfoData? = null
    private var mInAppBundleInfoData: BundleInfoData? = null  // 内置离线包信息
    private var mTempBundleInfoData: BundleInfoData? = null  // 临时离线包信息
    protected var mNowVersion: String? = null  // 当前使用的离线包版本号
    private var mTempVersion: String? = null  // 临时离线包版本号
    private val mBundleInfoLocked = AtomicBoolean(false)  // 标记初始化过没
    private val mLocked = AtomicBoolean(false)  // 离线包版本锁
    /**
     * Set by startUpdate and cleared only through successCallback or failedCallback, so a run that
     * reaches neither blocks later updates.
     */
    private val mIsUpdating = AtomicBoolean(false)  // 标记是否在更新
    /**
     * Shared across runs: version keys from bundleInfoFetchSuccess remain from earlier updates,
     * while code is overwritten on each report.
     */
    private val mOfflineVersionLog: MutableMap<String, Any?> = mutableMapOf()  // 离线包更新日志

    /**
     * 检查并初始化当前离线包的版本
     */
    fun initBundleVersion() {
        if (!mBundleInfoLocked.compareAndSet(false, true)) {  // 避免重复地初始化
            return
        }
        val bundleInfoFile = File(getJSBundleInfoPath())
        var bundleInfoData: BundleInfoData? = if (bundleInfoFile.exists()) {
            // A missing, unreadable or unparsable info file all give null here, which the check
            // below treats as no cache.
            runCatching {
                val bundleInfoReader = InputStreamReader(bundleInfoFile.inputStream(), Charsets.UTF_8)
                GsonUtils.gson().fromJson(bundleInfoReader, BundleInfoData::class.java)
            }.getOrNull()
        } else {
            null
        }
        mNowVersion = bundleInfoData?.version
        // 初始化临时离线包信息
        val tempBundleInfoFile = File(getTempJSBundleInfoPath())
        if (tempBundleInfoFile.exists()) {
            mTempBundleInfoData = runCatching {
                val bundleInfoReader = InputStreamReader(tempBundleInfoFile.inputStream(), Charsets.UTF_8)
                GsonUtils.gson().fromJson(bundleInfoReader, BundleInfoData::class.java)
            }.getOrNull()
            mTempVersion = mTempBundleInfoData?.version
        }
        // Argument order matters: cached version first, in-app version second; a true result
        // discards the cache.
        if (bundleInfoData == null || VersionUtils.compareVersion(
                bundleInfoData.version,
                getDefaultBundleInfoData().version
            )
        ) {  // 当前使用的离线包版本较旧，直接清除
            bundleInfoData = getDefaultBundleInfoData()
            mNowVersion = bundleInfoData.version
            // From here mBundleInfoData is the in-app object, so getBundlePathAndLockVersion
            // returns the asset path.
            FileUtils.deleteDir(File(YHReactNative.application.filesDir, getBundleDir()))
        }
        mBundleInfoData = bundleInfoData
    }

    private fun getDefaultBundleInfoData(): BundleInfoData {
        if (mInAppBundleInfoData == null) {  // 初始化一次后续都直接从本地变量中拿而无需再读文件
            val gson = GsonUtils.gson()
            // Read at most once; if the asset parses to null, the !! below throws instead of
            // returning a default.
            val internalBundleInfoReader = YHReactNative.application.assets.open("index.android.bundle.info").reader()
            mInAppBundleInfoData = gson.fromJson(internalBundleInfoReader, BundleInfoData::class.java)
        }
        return mInAppBundleInfoData!!
    }

    /**
     * 获取离线包信息链接
     */
    protected fun getBundleInfoUrl(): List<String> {
        return bundleInfoUrls.orEmpty()
    }

    /**
     * 设置离线包信息链接
     */
    open fun setBundleInfoUrls(bundleInfoUrls: List<String>) {
        this.bundleInfoUrls = bundleInfoUrls
    }

    open fun setOfflineUpdateCallback(offlineUpdateCallback: ((Int) -> Unit)?) {
        this.offlineUpdateCallback = offlineUpdateCallback
    }

    /**
     * 获取离线包目录
     */
    protected open fun getBundleDir(): String {
        // Every bundle, info and temp path, plus the directory deleted on reset or on a failed
        // overwrite, derives from this, so an override relocates all of them.
        return Constants.YHRNBundleRootDir + "${File.separator}index"
    }

    /**
     * 获取离线包中文件路径
     */
    private fun getBundleFilePath(fileName: String): String {
        return FileUtils.getInternalFilesDir(
            YHReactNative.application,
            getBundleDir()
        ).absolutePath + File.separator + fileName
    }

    /**
     * 离线包js bundle 路径
     */
    private fun getJSBundlePath(): String {
        return getBundleFilePath("index.android.bundle")
    }

    /**
     * 离线包临时bundle路径
     */
    private fun getTempJSBundlePath(): String {
        return getBundleFilePath("temp.index.android.bundle")
    }

    /**
     * 离线包信息文件 路径
     */
    private fun getJSBundleInfoPath(): String {
        return getBundleFilePath("index.android.bundle.info")
    }

    /**
     * 临时离线包信息文件 路径
     */
    private fun getTempJSBundleInfoPath(): String {
        return getBundleFilePath("temp.index.android.bundle.info")
    }

    /**
     *  解锁离线包
     */
    fun unLockBundleVersion() {
        mLocked.set(false)
    }

    /**
     * 获取JSBundle文件路径
     * 同时锁定当前的离线包，直到调用{@link unLockBundleVersion}
     */
    fun getBundlePathAndLockVersion(): String {
        // The lock is set before choosing a path, even when the asset path is returned.
        mLocked.set(true)
        // BundleInfoData is a plain class, so this compares references; it is false both before
        // init and after a reset to the in-app info.
        if (getInUseBundleInfoData() != getDefaultBundleInfoData()){  // 证明有最新的离线包
            val jsBundleFile = File(getJSBundlePath())
            if (jsBundleFile.exists()) {
                return jsBundleFile.absolutePath
            }
        }
        return "assets://index.android.bundle"
    }

    /**
     * 获取离线包配置信息
     * 必须要先调用{@link #initBundleVersion}初始化下离线包信息才能准确的使用
     */
    fun getInUseBundleInfoData(): BundleInfoData {
        // Before initBundleVersion this gives the in-app info even if a newer cache exists.
        return mBundleInfoData ?: getDefaultBundleInfoData()
    }

    /**
     * 唤起离线包更新
     */
    open fun startUpdate() {
        if (!mIsUpdating.compareAndSet(false, true)) {  // 已经在更新
            return
        }

        val bundleUpdater = BundleUpdater(getBundleInfoUrl(), mNowVersion, mTempVersion, mTempBundleInfoData, getTempJSBundlePath(), getTempJSBundleInfoPath(), object : UpdateCallback{
            override fun resetTempBundle() {
                // 临时离线包已不可用
                mTempVersion = null
                mTempBundleInfoData = null
            }

            override fun bundleInfoFetchSuccess(remoteVersion: String) {
                mOfflineVersionLog.put("inapp_version", getDefaultBundleInfoData().version)
                mOfflineVersionLog.put("cache_version", mNowVersion)
                mOfflineVersionLog.put("remote_version", remoteVersion)
            }

            override fun bundleInfoDownloadSuccess(tempBundleInfoData: BundleInfoData) {
                // Kept as temp state so a later startUpdate passes it to the next BundleUpdater;
                // the cached bundle is untouched here.
                mTempBundleInfoData = tempBundleInfoData
                mTempVersion = tempBundleInfoData.version
            }

            override fun nowIsUpToDate() {
                successCallback()
            }

            override fun downloadSuccess(tempBundleInfoData: BundleInfoData) {
                updateBundleFileToNew(tempBundleInfoData)
            }

            override fun downloadFailed(code: BundleUpdateCode) {
                failedCallback(code)
            }

        })
        bundleUpdater.checkBundleVersion()
    }

    /**
     * 将离线包数据覆盖为临时离线包数据
     *
     * @param tempBundleInfoData 临时离线包数据
     * @return 是否成功
     */
    private fun updateBundleFileToNew(tempBundleInfoData: BundleInfoData): Boolean {
        // While locked, the temp files and mTempBundleInfoData stay as they are and success is
        // reported; this method moves them only on a later call made while unlocked.
        if (!mLocked.get()) {
            // 将临时离线包文件夹的路径下的文件移动到离线包文件夹路径下完成更新
            val moveBundleFlag = FileUtils.rename(getTempJSBundlePath(), getJSBundlePath())
            // Both renames run regardless of the first result; either one failing counts as a
            // failed overwrite.
            val moveBundleInfoFlag = FileUtils.rename(getTempJSBundleInfoPath(), getJSBundleInfoPath())
            if (moveBundleFlag && moveBundleInfoFlag) {
                mBundleInfoData = tempBundleInfoData
                // Temp state is cleared so the next startUpdate passes null temp version and info.
                mTempBundleInfoData = null
                mNowVersion = mTempVersion
                mTempVersion = null
                successCallback()
            } else {  // 否则需要整个离线包删除
                FileUtils.deleteDir(File(YHReactNative.application.filesDir, getBundleDir()))  // 删除整个离线包
                failedCallback(BundleUpdateCode.OVERRIDE_ERROR)
            }
        } else {  // 正在用着不能覆盖，直接认为是成功的
            successCallback()
        }
        return true
    }

    private fun log(code: Int) {
        mOfflineVersionLog["code"] = code
        RNCoreLogUtils.Log.i("update_rn_bundle_callback", mOfflineVersionLog)
    }

    /**
     * Both reporting paths log, notify the optional callback with the numeric code, then release
     * the update flag.
     */
    private fun successCallback() {
        log(BundleUpdateCode.SUCCESS.code)
        offlineUpdateCallback?.invoke(BundleUpdateCode.SUCCESS.code)
        finishUpdate()
    }

    private fun failedCallback(code: BundleUpdateCode) {
        log(code.code)
        offlineUpdateCallback?.invoke(code.code)
        finishUpdate()
    }

    private fun finishUpdate() {
        mIsUpdating.set(false)
    }

}
