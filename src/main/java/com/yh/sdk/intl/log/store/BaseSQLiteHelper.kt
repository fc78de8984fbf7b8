/*
 * Stores text log records in one SQLite table and lets callers add them, read them in batches,
 * delete them by id and count them. Each row gets an id built from a random UUID for this instance
 * plus an increasing counter, so ids do not clash within one instance. The DBData rows that
 * queryAll returns are PrimaryId values, so they can be passed straight back to delete. Each
 * operation catches its own errors and logs them through failureLog with the database name. On
 * failure it then does nothing, returns an empty list or returns zero. Subclasses choose the table
 * through getTableName.
 */
package com.yh.sdk.intl.log.store

import android.content.ContentValues
import android.content.Context
import android.database.AbstractWindowedCursor
import android.database.sqlite.SQLiteBlobTooBigException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import androidx.core.database.CursorWindowCompat
import com.yh.sdk.common.util.CommonLogUtils
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

open class BaseSQLiteHelper(context: Context, dbName: String, version: Int) :
    SQLiteOpenHelper(context, dbName, null, version) {

    /**
     * The counter starts at 1 and is atomic, so inserts running at the same time still get
     * distinct suffixes. It restarts with every new instance, and the uuid prefix keeps those ids
     * apart.
     */
    private val uniqueId = AtomicLong(1)
    private val uuid = UUID.randomUUID().toString()

    protected open fun getTableName(): String {
        return "log"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        runCatching {
            // The table has no primary key. Rows are matched only by the text id column.
            val sql = "CREATE TABLE IF NOT EXISTS ${getTableName()}(id varchar not null,data varchar)"
            db?.execSQL(sql)
        }.onFailure {
            failureLog("base_sql_create_error", it)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    fun insert(data: String?) {
        runCatching {
            data?.let {
                val value = ContentValues()
                // The first insert gets an id of the form "<uuid>-dbid-1", the next one "-dbid-2",
                // and so on.
                value.put("id", "$uuid-dbid-${uniqueId.getAndIncrement()}")
                value.put("data", data)
                writableDatabase.insert(getTableName(), null, value)
            }
        }.onFailure {
            failureLog("base_sql_insert_error", it)
        }
    }

    fun delete(data: List<PrimaryId>?) {
        runCatching {
            data?.forEach {
                // Each id is deleted with its own statement, outside any transaction. If one
                // fails, the earlier deletes stay applied and the remaining ids are skipped.
                writableDatabase.delete(getTableName(), "id = ?", arrayOf(it._id))
            }
        }.onFailure {
            failureLog("base_sql_delete_error", it)
        }
    }

    /**
     * limit is passed as the SQL LIMIT text, such as "100", and null reads every row. Rows read
     * before a cursor error are still returned.
     */
    fun queryAll(limit: String?): List<DBData> {
        return runCatching {
            val data = mutableListOf<DBData>()
            readableDatabase.query(
                getTableName(), arrayOf<String>(), null, null, null, null, null, limit
            ).use { cursor ->
                var position = 0
                runCatching {
                    // 池加大10M
                    if (cursor is AbstractWindowedCursor) {
                        // The cursor's window is replaced with a 10 MB one, so larger rows fit
                        // before reading fails with a too-big error.
                        val cursorWindow = CursorWindowCompat.create("BaseCursorWindow", 10 * 1024 * 1024L)
                        cursor.setWindow(cursorWindow)
                    }
                    while (cursor.moveToNext()) {
                        position = cursor.position
                        val id = cursor.getString(cursor.getColumnIndex("id"))
                        val log = cursor.getString(cursor.getColumnIndex("data"))
                        data.add(DBData(id, log))
                        // moveToNext throws before the position moves on, so a row too big for
                        // the window is the one after the last row read.
                        position++
                    }
                }.onFailure { t ->
                    if (t is SQLiteBlobTooBigException || t.javaClass.simpleName.equals("CursorWindowAllocationException", true)) {
                        // The row that could not be read is deleted, so the next queryAll does not
                        // fail on it again.
                        deleteRowInPosition(position)
                    }
                    failureLog("base_sql_query_cursor_error", t)
                }
            }
            data
        }.onFailure {
            failureLog("base_sql_query_error", it)
        }.getOrElse { emptyList() }
    }

    /**
     * 删除查询结果中指定下标的行
     * 下标（position）不是id，需要先查询出该行的id
     */
    private fun deleteRowInPosition(position: Int) {
        // The query fetches the first position+1 ids, and the last of them is the target row. For
        // example, position 3 gives LIMIT 4 and the fourth id. This relies on the same row order
        // as the failed query.
        readableDatabase.query(getTableName(), arrayOf("id"), null, null, null, null, null, "${position + 1}").use { cursor ->
            if (cursor.moveToLast()) {
                val id = cursor.getString(cursor.getColumnIndex("id"))
                writableDatabase.delete(getTableName(), "id = ?", arrayOf(id))
                CommonLogUtils.Log.i("base_sql_delete_big_row", mapOf("dbName" to databaseName, "log_id" to id))
            }
        }
    }

    fun count(): Long {
        return runCatching {
            // COUNT(*) is compiled and run as a statement, and use closes it afterwards.
            readableDatabase.compileStatement("SELECT COUNT(*) FROM ${getTableName()}").use { it.simpleQueryForLong() }
        }.onFailure {
            failureLog("base_sql_count_error", it)
        }.getOrElse { 0 }
    }

    private fun failureLog(eventName: String, throwable: Throwable) {
        CommonLogUtils.Log.i(eventName,
            mapOf("dbName" to databaseName, "throwable" to Log.getStackTraceString(throwable)))
    }
}
