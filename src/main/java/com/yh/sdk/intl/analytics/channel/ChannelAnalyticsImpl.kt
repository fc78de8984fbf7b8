/*
 * Buffers analytics events in a local cache and sends them in batches of up to 100 through the
 * subclass's upload. submit starts a sync only when the new cache holds more than 100 events;
 * submitImmediately and flush start one at once. Every sync runs as a Bolts task on one
 * single-thread executor, so syncs run one after another. Each sync drains the legacy database
 * first, if that file existed at construction, and then the new cache. Uploaded events are deleted
 * from the cache that their first event shows they came from.
 */
package com.yh.sdk.intl.analytics.channel

import android.content.Context
import bolts.Task
import com.yh.sdk.intl.analytics.channel.old.AwsSQLiteCacheImpl
import com.yh.sdk.intl.analytics.entity.Event
import com.yh.sdk.intl.analytics.entity.OldEvent
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 此类为渠道分析类的基类，提出来一些共同部分
 *
 */
abstract class ChannelAnalyticsImpl(
    context: Context, private val mNewEventCache: IEventCache
) : IAnalytics {
    /**
     * There is one thread per instance, so a second sync request waits until the running loop ends
     * and cannot fetch the same rows in parallel.
     */
    private val mExecutor: Executor = Executors.newSingleThreadExecutor()
    private var mOldEventCache: IEventCache? = null

    init {
        // The legacy cache exists only if this database file is already on disk when the object is
        // built. Otherwise it stays null and every old-cache call is skipped through the safe
        // calls.
        if (context.getDatabasePath("aws-analytics.db").exists()) {
            mOldEventCache = AwsSQLiteCacheImpl(context, "aws-analytics.db")
        }
    }

    override fun submit(event: Event) {
        // 入库
        mNewEventCache.insert(event)
        if (mNewEventCache.count() > limit) {
            syncEvent()
        }
    }

    override fun submitImmediately(event: Event) {
        // 入库
        mNewEventCache.insert(event)
        syncEvent()
    }

    override fun flush() {
        syncEvent()
    }

    private fun syncEvent() {
        Task.call(Callable {
            while (true) {
                // The old cache is always queried first, so new events wait until the legacy rows
                // are gone.
                var events = mOldEventCache?.queryAll(limit.toString())
                if (null == events || events.isEmpty()) {
                    events = mNewEventCache.queryAll(limit.toString())
                }
                if (null == events || events.isEmpty()) {
                    return@Callable Unit
                }
                val ret = upload(events)
                if (ret.first) {
                    success(ret.second)
                    // A full batch of 100 may mean more rows remain, so the loop queries again. A
                    // smaller batch, or a failed upload, ends this sync until the next trigger.
                    // The size checked is that of the queried batch, not that of the list upload
                    // returns.
                    if (events.size == limit)
                    else
                        break
                } else break
            }
            Unit
        }, mExecutor)
    }

    /**
     * 上传成功后需要删除数据库已上传的数据
     *
     * @param events 缓存的事件列表
     */
    private fun success(events: List<Event>?) {
        if (events.isNullOrEmpty()) {
            return
        }
        // The whole list goes to one cache, chosen by its first element, so callers must pass
        // lists taken from a single cache.
        if (events.firstOrNull() is OldEvent) {
            mOldEventCache?.delete(events)
        } else {
            mNewEventCache.delete(events)
        }
    }

    /**
     * 删除事件
     *
     * @param events 非法事件
     */
    fun delete(events: List<Event>?) {
        if (events.isNullOrEmpty()) {
            return
        }
        if (events.firstOrNull() is OldEvent) {
            mOldEventCache?.delete(events)
        } else {
            mNewEventCache.delete(events)
        }
    }

    /**
     * Must return whether the upload worked and which events were actually sent. Only those events
     * are deleted on success; null or an empty list deletes nothing.
     */
    protected abstract fun upload(events: List<Event>): Pair<Boolean, List<Event>?>
    private val limit: Int
        private get() = MAXIMUM_QUEUE_SIZE

    companion object {
        const val MAXIMUM_QUEUE_SIZE = 100
    }
}
