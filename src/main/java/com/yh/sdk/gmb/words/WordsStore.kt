/*
 * Keeps word-filtering settings and white/black word buckets in memory, backed by an MMKV cache
 * that survives restarts. The config (skip words, split, replacements) and the bucket list are
 * fetched over the network; on failure the last cached copy is used instead. Buckets are synced
 * incrementally: only changes between the cached version and the server version are requested and
 * merged into the cached word set. init loads everything at once, while each getter loads lazily
 * on first call.
 */
package com.yh.sdk.gmb.words

import com.tencent.mmkv.MMKV
import com.yh.sdk.common.util.GsonUtils
import com.yh.sdk.gmb.words.bean.BucketBean
import com.yh.sdk.gmb.words.bean.ConfigBean
import com.yh.sdk.gmb.words.bean.Types
import com.yh.sdk.gmb.words.network.GmbWordsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class WordsStore {
    /**
     * A null field means the value was never loaded, so the matching getter fetches again on its
     * next call.
     */
    private var mSkipWords: String? = null
    private var mSplit: String? = null
    private var mReplaceWords: Map<String, String>? = null
    private var mWhiteBucket: List<BucketBean>? = null
    private var mBlackBucket: List<BucketBean>? = null

    /**
     * The bucket fields are only overwritten when the fetched map has that type, so an earlier
     * value is never replaced by null here.
     */
    suspend fun init() {
        getConfig().let {
            this.mSkipWords = it?.skipWords
            this.mSplit = it?.split
            this.mReplaceWords = it?.replace
        }

        getBuckets().let {
            it[Types.WHITE]?.let {
                this.mWhiteBucket = it
            }
            it[Types.BLACK]?.let {
                this.mBlackBucket = it
            }
        }
    }


    /**
     * Each config getter calls getConfig on its own, so a config that keeps coming back null
     * triggers a new fetch on every call.
     */
    suspend fun getSkipWords() = mSkipWords ?: getConfig().let {
        this.mSkipWords = it?.skipWords
        this.mSkipWords
    }

    suspend fun getSplit() = mSplit ?: getConfig().let {
        this.mSplit = it?.split
        this.mSplit
    }

    suspend fun getReplaceWords() = mReplaceWords ?: getConfig().let {
        this.mReplaceWords = it?.replace
        it?.replace
    }

    /**
     * If the fetched map has no WHITE entry, the field stays null and the next call fetches again.
     */
    suspend fun getWhiteBucket() = mWhiteBucket ?: getBuckets().let {
        it[Types.WHITE]?.let { bucketBeanList ->
            this.mWhiteBucket = bucketBeanList
        }
        this.mWhiteBucket
    }

    suspend fun getBlackBucket() =
        mBlackBucket ?: getBuckets().let {
            it[Types.BLACK]?.let { bucketBeanList ->
                this.mBlackBucket = bucketBeanList
            }
            this.mBlackBucket
        }

    /**
     * On success the fresh config is cached as JSON under SDK_BUCKETS_CONFIG. On failure, a cached
     * entry that fails to parse is removed so it is not tried again.
     */
    private suspend fun getConfig(): ConfigBean? = withContext(Dispatchers.IO) {
        GmbWordsApi.repeat(3) { GmbWordsApi.getConfig() }.let { value ->
            if (value.isSuccess) {
                value.data.also {
                    mCacheStore.encode(SDK_BUCKETS_CONFIG, GsonUtils.gson().toJson(it))
                }
            } else {
                // fall back to the last cached config, dropping it if it can't be parsed
                kotlin.runCatching {
                    mCacheStore.getString(SDK_BUCKETS_CONFIG, null)
                        ?.let { GsonUtils.gson().fromJson(it, ConfigBean::class.java) }
                }.getOrElse {
                    mCacheStore.removeValueForKey(SDK_BUCKETS_CONFIG)
                    null
                }
            }
        }
    }

    /**
     * Cached buckets are stored as JSON under their bucket id, and the server list decides which
     * ids are synced.
     */
    private suspend fun getBuckets(): Map<Types, List<BucketBean>> = withContext(Dispatchers.IO) {
        val buckets: MutableMap<Types, MutableList<BucketBean>> = mutableMapOf()
        GmbWordsApi.repeat(3) { GmbWordsApi.getBuckets() }.let { bucketBeans ->
            if (bucketBeans.isSuccess) {
                bucketBeans.data.buckets?.forEach { bucket ->
                    val cacheBucket = runCatching {
                        mCacheStore.getString(bucket.id, null)
                            ?.let { GsonUtils.gson().fromJson(it, BucketBean::class.java) }
                    }.getOrElse {
                        mCacheStore.removeValueForKey(bucket.id)
                        null
                    } ?: bucket.copy(version = 0L, _data_ = mutableSetOf())

                    if (cacheBucket != bucket) {
                        if (cacheBucket.version != bucket.version) {
                            // cached version is ahead of the server: rebuild from scratch
                            if (cacheBucket.version > bucket.version) {
                                cacheBucket.version = 0L
                                cacheBucket._data_.clear()
                            }
                            val work = async {
                                GmbWordsApi.repeat(3) {
                                    GmbWordsApi.getBucketsChanges(cacheBucket.id, cacheBucket.version, bucket.version)
                                }
                            }
                            val response = work.await()
                            // If fetching changes fails, nothing is saved and the old words and
                            // version are still returned, so a later call retries the same range.
                            if (response.isSuccess) {
                                // Additions are applied before deletions, so a word listed in both
                                // ends up removed.
                                cacheBucket._data_.addAll(response.data.add)
                                cacheBucket._data_.removeAll(response.data.del.toSet())
                                updateBucket(cacheBucket, bucket)
                            }
                        } else {
                            // The versions match but other fields differ, so only the metadata is
                            // refreshed and the words are kept.
                            updateBucket(cacheBucket, bucket)
                        }
                    }

                    // A bucket whose type matches neither WHITE nor BLACK is still cached but left
                    // out of the result.
                    if (cacheBucket.type == Types.WHITE.value) {
                        buckets.getOrPut(Types.WHITE) { mutableListOf() }.add(cacheBucket)
                    } else if (cacheBucket.type == Types.BLACK.value) {
                        buckets.getOrPut(Types.BLACK) { mutableListOf() }.add(cacheBucket)
                    }
                }
            } else {
                // When the network fails, every key other than the config key is read as a bucket,
                // and entries that fail to parse are deleted.
                mCacheStore.allKeys()?.forEach { key ->
                    if (key != SDK_BUCKETS_CONFIG) {
                        runCatching {
                            mCacheStore.getString(key, null)
                                ?.let { GsonUtils.gson().fromJson(it, BucketBean::class.java) }
                        }.getOrElse {
                            mCacheStore.removeValueForKey(key)
                            null
                        }?.let { bucket ->
                            if (bucket.type == Types.WHITE.value) {
                                buckets.getOrPut(Types.WHITE) { mutableListOf() }.add(bucket)
                            } else if (bucket.type == Types.BLACK.value) {
                                buckets.getOrPut(Types.BLACK) { mutableListOf() }.add(bucket)
                            }
                        }
                    }
                }
            }
        }
        buckets
    }

    /**
     * The server's metadata, including the version, is copied while the cached word set is kept,
     * then saved under the id so the next comparison can match.
     */
    private fun updateBucket(cacheBucket: BucketBean, serverBucket: BucketBean) {
        cacheBucket.id = serverBucket.id
        cacheBucket.name = serverBucket.name
        cacheBucket.rules = serverBucket.rules
        cacheBucket.situations = serverBucket.situations
        cacheBucket.version = serverBucket.version
        cacheBucket.type = serverBucket.type
        mCacheStore.putString(cacheBucket.id, GsonUtils.gson().toJson(cacheBucket))
    }

    companion object {
        private const val CACHE_STORE_NAME = "sdk-GmbWords"
        private const val SDK_BUCKETS_CONFIG = "_sdk_buckets_config_"
    }

    /**
     * MMKV must already be initialized when a WordsStore is constructed, because this runs at
     * construction.
     */
    private val mCacheStore: MMKV = MMKV.mmkvWithID(CACHE_STORE_NAME)
}
