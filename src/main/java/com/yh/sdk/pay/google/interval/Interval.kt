package com.yh.sdk.pay.google.interval

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

/**
 * Counts from [start] toward [end], one step each [period] of [unit], on the main looper: at
 * once the count is [start], then it moves one step per period; [finish] runs when it
 * reaches [end] or on [stop]. [pause]/[resume] keep the count, [close] cancels without [finish].
 */
class Interval(
    private val end: Long,
    private val period: Long,
    private val unit: TimeUnit,
    private val start: Long = 0,
) {

    private val handler = Handler(Looper.getMainLooper())
    private val step = if (end >= start) 1L else -1L
    private val ticker = Runnable { tick() }
    private var finishBlock: (() -> Unit)? = null

    private var count = start

    @Volatile
    private var state = IntervalStatus.STATE_IDLE

    fun finish(block: () -> Unit): Interval {
        finishBlock = block
        return this
    }

    @Synchronized
    fun start() {
        if (state != IntervalStatus.STATE_IDLE) return
        count = start - step
        state = IntervalStatus.STATE_ACTIVE
        handler.post(ticker)
    }

    @Synchronized
    fun pause() {
        if (state != IntervalStatus.STATE_ACTIVE) return
        handler.removeCallbacks(ticker)
        state = IntervalStatus.STATE_PAUSE
    }

    @Synchronized
    fun resume() {
        if (state != IntervalStatus.STATE_PAUSE) return
        state = IntervalStatus.STATE_ACTIVE
        handler.postDelayed(ticker, unit.toMillis(period))
    }

    fun stop() {
        if (cancel()) finishBlock?.invoke()
    }

    fun close() {
        cancel()
    }

    @Synchronized
    private fun cancel(): Boolean {
        handler.removeCallbacks(ticker)
        val running = state != IntervalStatus.STATE_IDLE
        state = IntervalStatus.STATE_IDLE
        return running
    }

    private fun tick() {
        synchronized(this) {
            if (state != IntervalStatus.STATE_ACTIVE) return
            count += step
            if (count != end) {
                handler.postDelayed(ticker, unit.toMillis(period))
                return
            }
        }
        stop()
    }
}
