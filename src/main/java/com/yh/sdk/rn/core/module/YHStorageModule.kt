/*
 * Provides persistent key-value storage to JavaScript, built on MMKV. A null or empty storageId
 * goes to the shared default instance, and any other id opens an MMKV instance by that id. Those
 * instances are held in an LRU cache whose capacity init sets. Calling init is optional because
 * getMMKV creates a one-entry cache on first use. Every getter and setter resolves its promise
 * right away with MMKV's result.
 */
package com.yh.sdk.rn.core.module

import androidx.collection.LruCache
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.tencent.mmkv.MMKV
import com.yh.sdk.rn.core.utils.RNCoreLogUtils

/**
 * 存储
 */
@ReactModule(name = YHStorageModule.NAME)
class YHStorageModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        const val NAME = "YHStorage"
    }

    override fun getName() = NAME

    // 存储集合缓存
    private var lruCache: LruCache<String, MMKV>? = null

    // 默认全局存储
    private val defaultMMKV: MMKV = MMKV.defaultMMKV()

    /**
     * 初始化
     * @param maxSize mmkv最大缓存个数
     */
    @ReactMethod
    fun init(maxSize: Int?) {
        RNCoreLogUtils.rnInvokeDebug("init")
        // A null, zero or negative size falls back to a capacity of 1, while init(3) keeps three
        // named instances open. Calling init again throws away the cached instances.
        lruCache = if (maxSize != null && maxSize > 0) {
            LruCache(maxSize)
        } else {
            getDefaultLruCache()
        }
    }

    /**
     * 获取默认隔离存储lru
     */
    private fun getDefaultLruCache(): LruCache<String, MMKV> {
        // With a capacity of 1, switching between ids "a" and "b" evicts one each time, so it must
        // be reopened through mmkvWithID on the next use.
        return LruCache(1)
    }

    /**
     * 获取MMKV实例
     */
    private fun getMMKV(storageId: String?): MMKV {
        if (storageId.isNullOrEmpty()) {
            // The default instance is never put in the LRU cache, so eviction never affects it.
            return defaultMMKV
        }
        if (lruCache == null) {
            lruCache = getDefaultLruCache()
        }
        // A hit marks this id as the most recently used.
        val cacheMMKV = lruCache?.get(storageId)
        if (cacheMMKV != null) {
            return cacheMMKV
        }
        // On a miss the instance is opened by id and cached, which may evict the least recently
        // used id.
        val mmkv = MMKV.mmkvWithID(storageId)
        lruCache?.put(storageId, mmkv)
        return mmkv
    }

    /**
     * 通过key存储一段字符串
     */
    @ReactMethod
    fun setString(storageId: String?, key: String, value: String, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("setString")
        promise.resolve(getMMKV(storageId).encode(key, value))
    }

    /**
     * 通过key存储一个布尔值
     */
    @ReactMethod
    fun setBoolean(storageId: String?, key: String, value: Boolean, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("setBoolean")
        promise.resolve(getMMKV(storageId).encode(key, value))
    }

    /**
     * 通过key存储一个数值
     */
    @ReactMethod
    fun setNumber(storageId: String?, key: String, value: Double, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("setNumber")
        // JavaScript numbers arrive as Double, and getNumber reads them back with decodeDouble so
        // the stored type matches.
        promise.resolve(getMMKV(storageId).encode(key, value))
    }

    /**
     * 通过key获取字符串
     */
    @ReactMethod
    fun getString(storageId: String?, key: String, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getString")
        // A missing key resolves MMKV's default value rather than rejecting. Use containKey to
        // tell a missing key apart from a stored value.
        promise.resolve(getMMKV(storageId).decodeString(key))
    }

    /**
     * 通过key获取数值
     */
    @ReactMethod
    fun getNumber(storageId: String?, key: String, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getNumber")
        promise.resolve(getMMKV(storageId).decodeDouble(key))
    }

    /**
     * 通过key获取布尔
     */
    @ReactMethod
    fun getBoolean(storageId: String?, key: String, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getBoolean")
        promise.resolve(getMMKV(storageId).decodeBool(key))
    }

    /**
     * 保证map中是否含有当前key
     */
    @ReactMethod
    fun containKey(storageId: String?, key: String, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("containKey")
        promise.resolve(getMMKV(storageId).containsKey(key))
    }

    /**
     * 删除当前key
     */
    @ReactMethod
    fun delete(storageId: String?, key: String, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("delete")
        getMMKV(storageId).removeValueForKey(key)
        // This resolves true whether or not the key existed.
        promise.resolve(true)
    }

    /**
     * 获取当前所有key
     */
    @ReactMethod
    fun getAllKeys(storageId: String?, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getAllKeys")
        promise.resolve(Arguments.fromArray(getMMKV(storageId).allKeys()))
    }

    /**
     * 删除当前所有key-value
     */
    @ReactMethod
    fun deleteAllKeys(storageId: String?, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("deleteAllKeys")
        // Only the instance selected by storageId is wiped, and other ids keep their data.
        getMMKV(storageId).clearAll()
        promise.resolve(true)
    }

    // 清除处理
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // This drops only the cached references to named instances, and the default instance is
        // left as it is.
        lruCache?.evictAll()
    }
}
