/*
 * Stores analytics events as id/data string rows in one SQLite table and reads them back in pages.
 * Every public operation wraps its work in runCatching and logs failures through failureLog
 * instead of throwing, so callers get an empty list or zero when something goes wrong. queryAll
 * gives the cursor a 10 MB window and, when a row is still too large to load, uses the position
 * reached to find and delete that row through deleteRowInPosition, so later queries can get past
 * it. Deletes match by id, so every row sharing an id is removed together.
 */
package com.yh.sdk.intl.analytics.channel

import android.content.ContentValues
import android.content.Context
import android.database.AbstractWindowedCursor
import android.database.sqlite.SQLiteBlobTooBigException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import androidx.core.database.CursorWindowCompat

import com.yh.sdk.intl.analytics.entity.Event
import com.yh.sdk.intl.analytics.util.AnalyticsLogUtils

class YHEventCacheImpl(context: Context, dbName: String) :
    SQLiteOpenHelper(context, dbName, null, 1), IEventCache {

    override fun onCreate(db: SQLiteDatabase?) {
        kotlin.runCatching {
            // IF NOT EXISTS makes a repeated create call harmless; id is not unique, so the same
            // id can be stored in several rows.
            val sql = "CREATE TABLE IF NOT EXISTS ${getTableName()}(id varchar not null,data varchar)"
            db?.execSQL(sql)
        }.onFailure {
            failureLog("analytics_sql_create_error", it)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // do nothing now.
    }

    override fun insert(event: Event?) {
        kotlin.runCatching {
            // Events without data are skipped; SQLiteDatabase.insert returns -1 rather than
            // throwing on a constraint failure, such as a null logId against the not-null id
            // column.
            if (event?.data != null) {
                val contentValues = ContentValues().apply {
                    put("id", event.logId)
                    put("data", event.data)
                }
                writableDatabase.insert(getTableName(), null, contentValues)
            }
        }.onFailure {
            failureLog("analytics_sql_insert_error", it)
        }
    }

    override fun delete(events: MutableList<Event>?) {
        kotlin.runCatching {
            // Each event is deleted by its own statement without a transaction, so if one throws,
            // the events before it stay deleted and the rest are left in place.
            events?.forEach {
                writableDatabase.delete(
                    getTableName(),
                    "id = ?",
                    arrayOf(it.logId)
                )
            }
        }.onFailure {
            failureLog("analytics_sql_delete_error", it)
        }
    }

    override fun queryAll(limit: String): List<Event> {
        return kotlin.runCatching {
            val list = mutableListOf<Event>()
            // An empty projection array selects all columns, and limit goes straight into the
            // LIMIT clause as text, so "100" returns at most 100 rows in table order.
            readableDatabase.query(
                getTableName(),
                arrayOf(),
                null,
                null,
                null,
                null,
                null,
                limit
            ).use {
                // Holds the zero-based row being read so the failure handler knows which row to
                // drop.
                var currentPosition = 0
                // The inner runCatching keeps the rows already read, so the list built before a
                // failure is still returned.
                kotlin.runCatching {
                    if (it is AbstractWindowedCursor) {
                        // CursorWindowCompat.create picks the window constructor that the running
                        // API level offers.
                        it.setWindow(CursorWindowCompat.create("BaseCursorWindow", 10 * 1024 * 1024))
                    }
                    while (it.moveToNext()) {
                        currentPosition = it.position
                        val guid =
                            it.getString(it.getColumnIndex("id"))
                        val content =
                            it.getString(it.getColumnIndex("data"))
                        val event = Event.Builder()
                            .setLogId(guid)
                            .setData(content)
                            .build()
                        list.add(event)
                        // moveToNext throws before the position moves on, so a row too big for
                        // the window is the one after the last row read.
                        currentPosition++
                    }
                }.onFailure { throwable ->
                    // 当发生大数据异常时，需要删除出现异常的条目
                    if (throwable is SQLiteBlobTooBigException ||
                        throwable.javaClass.simpleName.equals(
                            "CursorWindowAllocationException",
                            ignoreCase = true
                        )
                    ) {
                        // The allocation exception is matched by simple name rather than by type.
                        // If rows 0 and 1 load and row 2 is too big, currentPosition is 2 and the
                        // third row is deleted.
                        deleteRowInPosition(currentPosition)
                    }
                    failureLog("analytics_sql_query_cursor_error", throwable)
                }
            }
            list
        }.onFailure {
            failureLog("analytics_sql_query_error", it)
        }.getOrDefault(emptyList())
    }

    /**
     * 异常的数据一般情况下都在单列查询的时候发生，所以通过抛出异常后的游标信息来删除对应的行数
     */
    private fun deleteRowInPosition(position: Int) {
        // Reads ids with LIMIT position + 1 and takes the last one, which is the row at that
        // position if the order matches queryAll. For position 2 the limit is 3 and the third id
        // is deleted, together with any other rows that share it.
        readableDatabase.query(
            getTableName(),
            arrayOf("id"),
            null,
            null,
            null,
            null,
            null,
            (position + 1).toString()
        ).use {
            if (it.moveToLast()) {
                val guid = it.getString(it.getColumnIndex("id"))
                writableDatabase.delete(
                    getTableName(),
                    "id = ?",
                    arrayOf(guid)
                )
                AnalyticsLogUtils.Log.i(
                    "analytics_sql_delete_big_row",
                    mapOf("dbName" to databaseName, "log_id" to guid)
                )
            }
        }
    }

    override fun count(): Long {
        return kotlin.runCatching {
            // The compiled statement is closed by use; an empty table gives 0.
            readableDatabase.compileStatement("SELECT COUNT(*) FROM ${getTableName()}")
                .use { it.simpleQueryForLong() }
        }.onFailure {
            failureLog("analytics_sql_count_error", it)
        }.getOrDefault(0)
    }

    /**
     * Records the database name with the stack trace so failures from different cache instances
     * can be told apart.
     */
    private fun failureLog(eventName: String, throwable: Throwable) {
        AnalyticsLogUtils.Log.i(
            eventName,
            mapOf(
                "dbName" to databaseName,
                "throwable" to Log.getStackTraceString(throwable)
            )
        )
    }

    private fun getTableName(): String = "event"
}
