/*
 * Adds an optional per-second cap on submitted log entries to the base SQLite-backed log store.
 * setMaxQPS sets the cap, and zero turns the cap off. submit counts calls in one-second windows
 * and drops entries past the cap before they reach the parent store.
 */
package com.yh.sdk.logdelivery.store

import android.os.SystemClock
import com.yh.sdk.intl.log.store.BaseLogStore
import com.yh.sdk.intl.log.store.BaseSQLiteHelper
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

abstract class BaseGameLogStore(sqlite: BaseSQLiteHelper) : BaseLogStore(sqlite) {

    // 最大每秒日志量，防止堆积日志过多
    private val mMaxQPS = AtomicInteger(0)
    private val mCount = AtomicLong(0)
    private val mStartTime = AtomicLong(0)

    fun setMaxQPS(qps: Int) {
        mMaxQPS.set(qps)
    }

    /**
     * The window starts at zero, so the first call always sees more than 1000 ms elapsed. That
     * call resets the count and start time, then submits. With a cap of 3, the window-opening call
     * and the next two calls pass, and a fourth call within 1000 ms is dropped.
     */
    override fun submit(data: String?) {
        if (mMaxQPS.get() != 0) {
            mCount.getAndIncrement()

            if (mCount.get() == 0L) {
                mStartTime.set(SystemClock.elapsedRealtime())
            } else if (SystemClock.elapsedRealtime() - mStartTime.get() >= 1000) {
                mCount.set(0)
                mStartTime.set(SystemClock.elapsedRealtime())
            } else if (mCount.get() >= mMaxQPS.get()) {
                return
            }
        }

        super.submit(data)
    }

}
