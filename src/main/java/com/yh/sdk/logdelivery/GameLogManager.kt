/*
 * Builds structured game log records and hands them, or raw strings, to one of two persistent
 * stores. Both stores are flushed on a repeating timer and whenever the process lifecycle reports
 * ON_PAUSE. A single lazily created instance holds the shared state: super attributes and extra
 * properties merged into every later structured record, and a counter that numbers records within
 * the process. Structured logs go only to the game-log store and raw strings only to the raw
 * store. The Immediately and Flush methods flush only the store they write to.
 */
package com.yh.sdk.logdelivery

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.yh.sdk.common.log.LogPreset
import com.yh.sdk.common.util.DeviceUtils
import com.yh.sdk.common.util.GsonUtils
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.intl.log.LogPresetHelper
import com.yh.sdk.intl.util.TimeUtils
import com.yh.sdk.logdelivery.store.GameLogStore
import com.yh.sdk.logdelivery.store.GameRawLogStore
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicLong

internal class GameLogManager private constructor() {
    /**
     * Merged into the attributes of every record whose preset type is not PRESET_TINY; later
     * registrations overwrite equal keys.
     */
    private var mSuperAttributes = mutableMapOf<String, Any>()
    /**
     * Copied into every record body after the fixed fields, so a key here replaces a fixed field
     * of the same name; null values are kept.
     */
    private var mProperties = mutableMapOf<String, Any?>()
    private var mGameLogStore:GameLogStore
    private var mGameLogRawStore:GameRawLogStore
    /**
     * Numbers records from 1 within this process; getAndIncrement keeps ids distinct even when log
     * runs on several threads.
     */
    private val uniqueId = AtomicLong(1)

    private var mTimerTask: TimerTask

    companion object {
        private val sInstance: GameLogManager by lazy() {
            GameLogManager()
        }

        fun sharedInstance(): GameLogManager = sInstance
    }

    /**
     * Declared above init so it is initialized before the timer or lifecycle observer can call it;
     * it flushes both stores and ignores its argument.
     */
    private val mTimerAction = {timerTask:TimerTask? ->
        mGameLogStore.flush()
        mGameLogRawStore.flush()
    }

    init {
        mGameLogStore = GameLogStore(YHSDK.sharedInstance().application,"yh-game-log.db","/apis/v1/game/log")
        mGameLogRawStore = GameRawLogStore(YHSDK.sharedInstance().application,"yh-game-profile-log.db","/apis/v1/game/raw")
        mTimerTask = createTimeTask(15000L)
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                mTimerAction(null)
            }
        })
    }

    private fun createTimeTask(milliseconds: Long):TimerTask {
        // Each task gets its own timer thread, named GameLogTime.
        val timer = Timer("GameLogTime")
        val task = object: TimerTask() {
            override fun run() {
                mTimerAction(this)
            }

            // The timer runs only this task, so cancelling the task also ends the timer's thread.
            override fun cancel(): Boolean {
                timer.cancel()
                return super.cancel()
            }
        }
        // Delay and period are both the interval: with 15000 the first flush comes 15 s after
        // creation and then every 15 s. Timer rejects a non-positive value with
        // IllegalArgumentException.
        timer.schedule(task, milliseconds, milliseconds)
        return task
    }

    fun registerSuperAttribution(attributes: Map<String, Any>?) {
        attributes?.let {
            mSuperAttributes.putAll(it)
        }
    }

    fun setProperties(key: String, value: Any?) {
        mProperties[key] = value
    }

    fun setMaxSize(maxSize: Int) {
        mGameLogStore.setMaxSize(maxSize)
        mGameLogRawStore.setMaxSize(maxSize)
    }

    fun setTimeInterval(interval: Long) {
        // Cancelling the old task also stops its timer thread, so only one periodic flush runs
        // after the change.
        mTimerTask.cancel()
        mTimerTask = createTimeTask(interval)
    }

    fun setMaxQPS(qps: Int) {
        mGameLogStore.setMaxQPS(qps)
        mGameLogRawStore.setMaxQPS(qps)
    }

    fun log(shortMessage: String, fullMessage: String, type: Int) {
        // Any exception while building or submitting the record drops it without a trace.
        runCatching {
            val logBody = mutableMapOf<String, Any?>()
            logBody.putAll(LogPresetHelper.sharedInstance().logBaseData)
            // The id is the session, the literal -game-, then the counter; for example session abc
            // gives abc-game-1, then abc-game-2.
            logBody["log_id"] = "${YHSDK.sharedInstance().clientSession}-game-${uniqueId.getAndIncrement()}"
            logBody["log_time"] = TimeUtils.getRealNowTimeMillis()
            logBody["client_session"] = YHSDK.sharedInstance().clientSession
            logBody["package_name"] = DeviceUtils.getPackageName()
            logBody["short_message"] = shortMessage
            logBody["full_message"] = fullMessage
            logBody.putAll(mProperties)

            val attributeBody = mutableMapOf<String, Any>()
            val logPreset = LogPresetHelper.sharedInstance().getLogPreset(type)
            attributeBody.putAll(logPreset)
            //type 为 1 的日志不附带超级属性
            if (type != LogPreset.PRESET_TINY) {
                attributeBody.putAll(mSuperAttributes)
            }
            // Attributes are serialized to a JSON string, so the body carries them as one nested
            // string field rather than as an object.
            logBody["attributes"] = GsonUtils.gson().toJson(attributeBody)
            mGameLogStore.submit(GsonUtils.gson().toJson(logBody))
        }
    }

    fun logImmediately(shortMessage: String, fullMessage: String, type: Int) {
        log(shortMessage, fullMessage, type)
        mGameLogStore.flush()
    }

    fun logFlush() {
        mGameLogStore.flush()
    }

    fun logRaw(raw: String) {
        mGameLogRawStore.submit(raw)
    }

    fun logRawImmediately(raw: String) {
        logRaw(raw)
        mGameLogRawStore.flush()
    }

    fun logRawFlush() {
        mGameLogRawStore.flush()
    }
}
