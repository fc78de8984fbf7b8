/*
 * Checks a list of mirror URLs for a bundle-info JSON and, when its version is newer than the
 * running one, downloads the bundle file, verifies its MD5 and reports each outcome through
 * UpdateCallback. checkBundleVersion tries the info URLs in rotation, starting at the host that
 * last worked, parses the JSON and decides whether a partially downloaded temp bundle can be kept.
 * It then hands off to startDownload, which uses the same rotation for the bundle URLs, resumes
 * with a Range request, writes the bytes and checks the MD5. Both stages share an MMKV store of
 * the last successful URL per stage and send analytics events with elapsed times. Requests use
 * OkHttp's synchronous execute, so the calling thread blocks for the whole check and download.
 */
package com.yh.sdk.rn.core.offline

import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.yh.sdk.common.util.CipherUtils
import com.yh.sdk.intl.manager.AnalyticsManager
import com.yh.sdk.rn.core.utils.FileUtils
import com.yh.sdk.rn.core.utils.VersionUtils
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * tempVersion, tempBundleInfoData, tempBundlePath and tempBundleInfoPath describe the bundle being
 * downloaded in the background, kept apart from nowVersion, which is the running one.
 */
class BundleUpdater(
    private val bundleInfoUrls: List<String>,
    private val nowVersion: String?,
    private val tempVersion: String?,
    private val tempBundleInfoData: BundleInfoData?,
    private val tempBundlePath: String,
    private val tempBundleInfoPath: String,
    private val updateCallback: UpdateCallback
) {

    companion object {
        /**
         * These keys hold the full URL that last returned a usable response in each stage. Only
         * its host is read back, to pick which mirror to try first.
         */
        private const val KEY_BUNDLE_INFO_URL = "bundleInfoUrl"
        private const val KEY_BUNDLE_URL = "bundleUrl"

        private const val CACHE_NAME = "sdk-BundleUpdate"
    }

    /**
     * This is set at the start of checkBundleVersion, so the full_time values reported by
     * startDownload cover both stages.
     */
    private var mBootStartTime = 0L

    /**
     * Only the connect timeout is set here, so read and write timeouts keep OkHttp's defaults.
     */
    private val mOkhttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .build()

    private var mCache: MMKV = MMKV.mmkvWithID(CACHE_NAME)

    // 检查更新
    fun checkBundleVersion() {
        mBootStartTime = SystemClock.elapsedRealtime()

        // 从上次终止获取的index继续
        val startIndex = mCache.getString(KEY_BUNDLE_INFO_URL, null)?.let { cacheUrl ->
            if (cacheUrl.isNotEmpty()) {
                // Picks the first entry whose string contains the cached host. For example, if the
                // cached URL's host appears only in the third entry, the loop starts at index 2.
                // No match, an empty cache or a URL without a host falls back to index 0.
                Uri.parse(cacheUrl).host?.let { host ->
                    bundleInfoUrls.withIndex().firstOrNull { it.value.contains(host) }?.index
                }
            } else {
                null
            }
        } ?: 0

        // response is set only by a successful attempt. tempResult keeps the last failed attempt
        // so the final failure event can report its code or exception. requestUrl is the last URL
        // tried.
        var response: Response? = null

        var tempResult: Result<Response>? = null

        var requestUrl: String? = null

        val stageStartTime = SystemClock.elapsedRealtime()

        // Each index is visited exactly once with wrap-around. With 3 URLs and startIndex 1 the
        // order is 1, 2, 0, and the loop stops when nowIndex returns to 1. An empty list makes one
        // pass with a null URL and then ends.
        var count = 0
        var nowIndex = startIndex
        do {

            val url = bundleInfoUrls.getOrNull(nowIndex)
            requestUrl = url
            // Wraps to 0 after the last index. With size 0 the test is nowIndex >= -1, so it also
            // yields 0 and ends the loop.
            nowIndex = if (nowIndex >= bundleInfoUrls.size - 1) {
                0
            } else {
                nowIndex + 1
            }
            count++

            getAnalyticsManager()?.track(
                "rn_bundleinfo_update_start",
                mapOf(
                    "url" to url,
                    "times" to count
                )
            )

            // Null or empty entries are skipped but still counted in times and logged as a start
            // event.
            if (url != null && url.isNotEmpty()) {
                // runCatching turns network exceptions into a failed Result, so one bad mirror
                // does not stop the rotation.
                val result = runCatching { mOkhttpClient.newCall(Request.Builder().get().url(url).build()).execute() }

                // Success needs both a 2xx code and a body; the first such response ends the
                // search.
                if (isSuccess(result)) {
                    response = result.getOrNull()
                    break
                }

                tempResult = result
                // The body of a non-2xx response is closed so its connection is released before
                // the next mirror is tried.
                result.getOrNull()?.body()?.close()

                getAnalyticsManager()?.track(
                    "rn_bundleinfo_update_error",
                    mapOf(
                        "url" to url,
                        "now_version" to nowVersion,
                        "reason" to mapOf(
                            "code" to if (result.isSuccess) {
                                // A thrown exception has no HTTP code, so CONFIG_ERROR's code
                                // stands in, with the stack trace as the message.
                                result.getOrNull()?.code()
                            } else {
                                BundleUpdateCode.CONFIG_ERROR.code
                            },
                            "message" to if (result.isSuccess) {
                                result.getOrNull()?.message()
                            } else {
                                Log.getStackTraceString(result.exceptionOrNull())
                            }
                        ),
                        "stage_time" to (SystemClock.elapsedRealtime() - stageStartTime),
                        "times" to count
                    )
                )
            }
        } while (nowIndex != startIndex)

        // response.use closes the body once parsing and any download in startDownload have
        // finished, because startDownload runs inside this block.
        if (isSuccess(response)) {
            response.use {
                var throwable: Throwable? = null
                try {
                    // 记录状态
                    mCache.putString(KEY_BUNDLE_INFO_URL, requestUrl)

                    // The body can be read only once. The same string is parsed here and later
                    // written to the info file.
                    val bundleInfoJson = it?.body()?.string()
                    val bundleInfoDataAll: BundleInfoDataAll =
                        Gson().fromJson(bundleInfoJson, BundleInfoDataAll::class.java)
                    // 服务器版本信息
                    val bundleRemoteVersion = bundleInfoDataAll.version
                    // Only the android section of bundleFile is used; its urls feed
                    // startDownload's rotation and its md5 is Base64-compared after download.
                    val bundleDownloadUrls = bundleInfoDataAll.bundleFile.android.urls
                    val bundleMd5 = bundleInfoDataAll.bundleFile.android.md5

                    // 记录远程版本信息
                    updateCallback.bundleInfoFetchSuccess(bundleRemoteVersion)

                    getAnalyticsManager()?.track(
                        "rn_bundleinfo_update_end",
                        mapOf(
                            "success" to true,
                            "url" to requestUrl,
                            "update" to VersionUtils.compareVersion(
                                nowVersion,
                                bundleRemoteVersion
                            ),
                            "now_version" to nowVersion,
                            "remote_version" to bundleRemoteVersion,
                            "stage_time" to (SystemClock.elapsedRealtime() - stageStartTime),
                            "times" to count
                        )
                    )

                    // 当前运行的版本是最新的版本
                    if (!VersionUtils.compareVersion(nowVersion, bundleRemoteVersion)) {
                        // compareVersion(now, remote) returning false is treated as "no update".
                        // The same call's result is logged above as the update flag.
                        updateCallback.nowIsUpToDate()
                    } else {
                        val saveBundleFile = File(tempBundlePath)
                        val saveBundleInfoFile = File(tempBundleInfoPath)

                        // The same test applied to the temp version decides whether the temp
                        // bundle is behind the remote version. If it is, the new JSON is saved,
                        // the callback is told, and the download is forced (override true), which
                        // deletes any partial file.
                        if (VersionUtils.compareVersion(tempVersion, bundleRemoteVersion)) {
                            // FileOutputStream truncates, so the info file always holds exactly
                            // the latest fetched JSON.
                            val writer =
                                BufferedWriter(
                                    OutputStreamWriter(
                                        FileOutputStream(saveBundleInfoFile),
                                        Charsets.UTF_8
                                    ),
                                    8192
                                )
                            writer.use {
                                it.write(bundleInfoJson)
                            }

                            val bundleInfoData =
                                BundleInfoData(bundleInfoDataAll.version, bundleInfoDataAll.globalConfig)
                            // 记录bundleinfo下载结果
                            updateCallback.bundleInfoDownloadSuccess(bundleInfoData)

                            // 当前bundle版本小，需要重新下载当前最新版本
                            startDownload(
                                bundleDownloadUrls,
                                bundleMd5,
                                saveBundleFile,
                                true,
                                saveBundleInfoFile,
                                bundleInfoData
                            )
                        } else {
                            // The temp bundle already matches the remote version, so its stored
                            // info is reused when present. override false lets startDownload skip
                            // the download on an MD5 match, or else resume from the existing
                            // bytes.
                            val bundleInfoData =
                                tempBundleInfoData ?: BundleInfoData(
                                    bundleInfoDataAll.version,
                                    bundleInfoDataAll.globalConfig
                                )

                            // 无需强制重新下载
                            startDownload(
                                bundleDownloadUrls,
                                bundleMd5,
                                saveBundleFile,
                                false,
                                saveBundleInfoFile,
                                bundleInfoData
                            )
                        }
                    }
                } catch (e: Throwable) {
                    // Any parse, file or callback exception is held and reported after use has
                    // closed the response.
                    throwable = e
                }

                if (throwable != null) {
                    // An exception thrown inside startDownload is also caught here and reported as
                    // OTHER_ERROR, in addition to what startDownload reported itself.
                    updateCallback.downloadFailed(BundleUpdateCode.OTHER_ERROR)
                    getAnalyticsManager()?.track(
                        "rn_bundleinfo_update_end",
                        mapOf(
                            "success" to false,
                            "url" to requestUrl,
                            "now_version" to nowVersion,
                            "reason" to mapOf(
                                "code" to BundleUpdateCode.OTHER_ERROR.code,
                                "message" to Log.getStackTraceString(
                                    throwable
                                )
                            ),
                            "stage_time" to (SystemClock.elapsedRealtime() - stageStartTime),
                            "times" to count
                        )
                    )
                }
            }
        } else {
            // Every mirror failed. The event's code and message come from the last failed attempt,
            // and CONFIG_ERROR's code is used when that attempt threw or no URL was usable.
            updateCallback.downloadFailed(BundleUpdateCode.CONFIG_ERROR)
            getAnalyticsManager()?.track(
                "rn_bundleinfo_update_end",
                mapOf(
                    "success" to false,
                    "url" to requestUrl,
                    "now_version" to nowVersion,
                    "reason" to mapOf(
                        "code" to if (tempResult?.isSuccess == true) {
                            tempResult?.getOrNull()?.code()
                        } else {
                            BundleUpdateCode.CONFIG_ERROR.code
                        },
                        "message" to if (tempResult?.isSuccess == true) {
                            tempResult?.getOrNull()?.message()
                        } else {
                            Log.getStackTraceString(tempResult?.exceptionOrNull())
                        }
                    ),
                    "stage_time" to (SystemClock.elapsedRealtime() - stageStartTime),
                    "times" to count
                )
            )
        }
    }

    // 下载bundle
    private fun startDownload(
        bundleDownloadUrls: List<String>,
        md5: String,
        saveBundleFile: File,
        override: Boolean,
        saveBundleInfoFile: File,
        bundleInfoData: BundleInfoData
    ) {

        // 是否需要重新下载
        if (override) {
            // 删除已存在的bundle
            deleteBundleFile(saveBundleFile)
        } else {
            // 不需要重新下载，且文件和md5值对应
            if (checkFileMd5Valid(saveBundleFile, md5)) {
                // A complete, valid file is already on disk, so success is reported without any
                // network call.
                updateCallback.downloadSuccess(bundleInfoData)
                return
            }
        }

        // 已下载部分的长度，用于断点续传
        val length =
            if (saveBundleFile.exists() && saveBundleFile.length() > 0) saveBundleFile.length() else 0L

        // The existing file length, taken above, becomes the resume offset. The start mirror is
        // chosen the same way as for the info URLs, but from the KEY_BUNDLE_URL entry.
        val startIndex = mCache.getString(KEY_BUNDLE_URL, null)?.let { cacheUrl ->
            if (cacheUrl.isNotEmpty()) {
                Uri.parse(cacheUrl).host?.let { host ->
                    bundleDownloadUrls.withIndex().firstOrNull { it.value.contains(host) }?.index
                }
            } else {
                null
            }
        } ?: 0

        var response: Response? = null

        var tempResult: Result<Response>? = null

        var requestUrl: String? = null

        val stageStartTime = SystemClock.elapsedRealtime()

        var count = 0
        var nowIndex = startIndex
        // Same single-pass rotation as in checkBundleVersion: each bundle URL is tried once,
        // starting at startIndex.
        do {

            val url = bundleDownloadUrls.getOrNull(nowIndex)
            requestUrl = url
            nowIndex = if (nowIndex >= bundleDownloadUrls.size - 1) {
                0
            } else {
                nowIndex + 1
            }
            count++

            getAnalyticsManager()?.track(
                "rn_bundle_update_start",
                mapOf(
                    "url" to url,
                    "times" to count
                )
            )

            if (url != null && url.isNotEmpty()) {
                // The Range header asks for bytes from the current file length onward. For
                // example, 1000 bytes on disk sends "bytes=1000-", and an empty file sends
                // "bytes=0-", which requests the whole file.
                val result = runCatching {
                    mOkhttpClient.newCall(
                        Request.Builder()
                            .get()
                            .url(url)
                            .header("RANGE", "bytes=$length-")
                            .build()
                    ).execute()
                }

                // A 206 or a 200 both count as success here; which one arrived decides the write
                // offset below.
                if (isSuccess(result)) {
                    response = result.getOrNull()
                    break
                }

                tempResult = result
                result.getOrNull()?.body()?.close()

                // Unlike the info stage, this event also carries full_time, measured from
                // mBootStartTime.
                getAnalyticsManager()?.track(
                    "rn_bundle_update_error",
                    mapOf(
                        "url" to url,
                        "reason" to mapOf(
                            "code" to if (result.isSuccess) {
                                result.getOrNull()?.code()
                            } else {
                                BundleUpdateCode.CONFIG_ERROR.code
                            },
                            "message" to if (result.isSuccess) {
                                result.getOrNull()?.message()
                            } else {
                                Log.getStackTraceString(result.exceptionOrNull())
                            }
                        ),
                        "stage_time" to (SystemClock.elapsedRealtime() - stageStartTime),
                        "full_time" to (SystemClock.elapsedRealtime() - mBootStartTime),
                        "times" to count
                    )
                )
            }
        } while (nowIndex != startIndex)

        if (isSuccess(response)) {
            response.use {
                var throwable: Throwable? = null
                try {
                    // 记录状态
                    mCache.putString(KEY_BUNDLE_URL, requestUrl)

                    // Writing is skipped only when the length is exactly 0. An unknown length (-1)
                    // still goes through the copy loop.
                    if (it?.body()?.contentLength() != 0L) {
                        // Mode "rwd" opens or creates the file without truncating it and writes
                        // content through to storage on each write.
                        val randomAccessFile = RandomAccessFile(saveBundleFile, "rwd")
                        randomAccessFile.use { file ->
                            it?.body()?.byteStream()?.let { input ->
                                val bufferIn = input as? BufferedInputStream
                                    ?: BufferedInputStream(input, 8192)

                                val buffer = ByteArray(2048)
                                var len: Int

                                // A server that ignores the range sends the whole file (200), so it
                                // is written from the start.
                                file.seek(if (it?.code() == 206) length else 0L)

                                // Copies in 2048-byte chunks until read returns -1, starting at
                                // the offset chosen by the seek.
                                while (bufferIn.read(buffer).also { len = it } != -1) {
                                    file.write(buffer, 0, len)
                                }
                            }
                        }
                    }

                    // 下载结束之后，比较文件和md5是否一致
                    val md5Valid = checkFileMd5Valid(saveBundleFile, md5)
                    // On a mismatch both the info file and the bundle are deleted and the temp
                    // state is reset, so the next run starts a fresh download instead of resuming
                    // corrupt bytes.
                    if (md5Valid) {
                        updateCallback.downloadSuccess(bundleInfoData)
                    } else {
                        // 删除错误的bundlefile
                        deleteBundleFile(saveBundleInfoFile)
                        deleteBundleFile(saveBundleFile)
                        updateCallback.resetTempBundle()
                        updateCallback.downloadFailed(BundleUpdateCode.MD5_ERROR)
                    }

                    // The end event is sent after the callback. Its success flag is the MD5
                    // result, not the HTTP status.
                    getAnalyticsManager()?.track(
                        "rn_bundle_update_end",
                        mapOf(
                            "success" to md5Valid,
                            "url" to requestUrl,
                            "reason" to mapOf(
                                "code" to if (md5Valid) BundleUpdateCode.SUCCESS.code else BundleUpdateCode.MD5_ERROR.code
                            ),
                            "stage_time" to (SystemClock.elapsedRealtime() - stageStartTime),
                            "full_time" to (SystemClock.elapsedRealtime() - mBootStartTime),
                            "times" to count
                        )
                    )
                } catch (e: Throwable) {
                    // A failure during the copy leaves the partial bytes on disk, so a later call
                    // with override false resumes from that length.
                    throwable = e
                }

                if (throwable != null) {
                    updateCallback.downloadFailed(BundleUpdateCode.OTHER_ERROR)
                    getAnalyticsManager()?.track(
                        "rn_bundle_update_end",
                        mapOf(
                            "success" to false,
                            "url" to requestUrl,
                            "reason" to mapOf(
                                "code" to BundleUpdateCode.OTHER_ERROR.code,
                                "message" to Log.getStackTraceString(
                                    throwable
                                )
                            ),
                            "stage_time" to (SystemClock.elapsedRealtime() - stageStartTime),
                            "full_time" to (SystemClock.elapsedRealtime() - mBootStartTime),
                            "times" to count
                        )
                    )
                }
            }
        } else {
            // No bundle mirror gave a usable response. The reason comes from the last failure, or
            // DOWNLOAD_ERROR's code when it threw.
            updateCallback.downloadFailed(BundleUpdateCode.DOWNLOAD_ERROR)
            getAnalyticsManager()?.track(
                "rn_bundle_update_end",
                mapOf(
                    "success" to false,
                    "url" to requestUrl,
                    "reason" to mapOf(
                        "code" to if (tempResult?.isSuccess == true) {
                            tempResult?.getOrNull()?.code()
                        } else {
                            BundleUpdateCode.DOWNLOAD_ERROR.code
                        },
                        "message" to if (tempResult?.isSuccess == true) {
                            tempResult?.getOrNull()?.message()
                        } else {
                            Log.getStackTraceString(tempResult?.exceptionOrNull())
                        }
                    ),
                    "stage_time" to (SystemClock.elapsedRealtime() - stageStartTime),
                    "full_time" to (SystemClock.elapsedRealtime() - mBootStartTime),
                    "times" to count
                )
            )
        }
    }

    /**
     * The manager may be null, so every track call is made with a null-safe call and is silently
     * skipped then.
     */
    private fun getAnalyticsManager(): AnalyticsManager? {
        return AnalyticsManager.impl()
    }

    private fun isSuccess(response: Response?): Boolean {
        return response?.isSuccessful == true && response.body() != null
    }

    /**
     * A thrown exception or a null Result counts as failure; only a 2xx response that has a body
     * passes.
     */
    private fun isSuccess(result: Result<Response>?): Boolean {
        return result?.getOrNull()?.let { isSuccess(it) } ?: false
    }

    // 删除bundle文件
    private fun deleteBundleFile(saveFile: File) {
        FileUtils.deleteFile(saveFile)
    }

    /**
     * 检查文件md5值是否合法
     * @param file 文件
     * @param md5Base64 md5Base64
     * @return 是否合法
     */
    private fun checkFileMd5Valid(file: File, md5Base64: String): Boolean {
        // Compares the Base64 form of the file's MD5 with the expected string. TextUtils.equals
        // treats two nulls as equal and one null as unequal.
        val md5 = CipherUtils.getMd5Base64String(file)
        return TextUtils.equals(md5, md5Base64)
    }
}
