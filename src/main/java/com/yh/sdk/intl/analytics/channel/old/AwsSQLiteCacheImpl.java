/*
 * Reads analytics events back out of an SQLite table as OldEvent objects and deletes them by log
 * id. queryAll maps each row to an OldEvent. A row too big for the cursor window is deleted and
 * the rows read so far are returned. Once a read yields no rows, the whole database file is
 * deleted and this instance answers null from then on. onUpgrade adds the client session column to
 * files at schema version 1.
 */
package com.yh.sdk.intl.analytics.channel.old;

import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.core.database.CursorWindowCompat;

import com.yh.sdk.common.util.ObjectUtils;
import com.yh.sdk.intl.analytics.channel.IEventCache;
import com.yh.sdk.intl.analytics.constant.Constants;
import com.yh.sdk.intl.analytics.entity.Event;
import com.yh.sdk.intl.analytics.entity.OldEvent;
import static com.yh.sdk.intl.analytics.util.AnalyticsLogUtils.Log;
import com.yh.sdk.intl.analytics.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AwsSQLiteCacheImpl extends SQLiteOpenHelper implements IEventCache {
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private Context mContext;
    /**
     * Set to true after a read returns no rows and the file is deleted. From then on this
     * instance's queryAll returns null, not a list, without touching the database. Nothing resets
     * it.
     */
    private boolean isEmpty = false;

    public AwsSQLiteCacheImpl(Context context, String name) {
        // Schema version 2: opening a version 1 file runs onUpgrade, and a new file runs onCreate.
        // A null cursor factory means the default cursor is used.
        super(context, name, null, 2);
        this.mContext = context;
    }

    @Override
    public long count() {
        // getReadableDatabase is called outside the private overload's try, so a failure to open
        // the file reaches the caller instead of giving 0.
        return count(getReadableDatabase());
    }

    /**
     * Returns 0 both for an empty table and when the query fails, for example when the table is
     * missing, so callers cannot tell the two apart.
     */
    private long count(SQLiteDatabase db) {
        long count = 0;
        try {
            String query = "SELECT COUNT(*) FROM " + Constants.EVENT_TABLE_NAME;
            SQLiteStatement statement = db.compileStatement(query);
            count = statement.simpleQueryForLong();
            statement.close();
        } catch (Exception e) {
            Log.i("aws_sql_count_error", android.util.Log.getStackTraceString(e));
        }
        return count;
    }

    @Override
    public List<Event> queryAll(String constraint) {
        if (isEmpty) {
            return null;
        }
        Cursor cursor = null;
        String[] columns = {
                Constants.LOG_ID,
                Constants.CLIENT_SESSION,
                Constants.EVENT,
                "log_type",
                Constants.SOURCE_TYPE,
                Constants.LOG_TIME,
                Constants.ATTRIBUTES
        };
        List<Event> eventList = new ArrayList<>();
        // Declared outside the loop so that the catch can pass the failing row's position to
        // deleteRowInPosition.
        int cursorPos = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(Constants.EVENT_TABLE_NAME, columns, null, null, null, null, null, constraint);
            try {
                // Replaces the default cursor window with a 10485760-byte (10 MiB) one, so larger
                // rows still fit before a row counts as too big.
                if (cursor instanceof AbstractWindowedCursor) {
                    ((AbstractWindowedCursor) cursor).setWindow(CursorWindowCompat.create("AwsCursorWindow", 10485760));
                }
                while (cursor.moveToNext()) {
                    cursorPos = cursor.getPosition();
                    String logId = cursor.getString(cursor.getColumnIndex(Constants.LOG_ID));
                    String clientSession = cursor.getString(cursor.getColumnIndex(Constants.CLIENT_SESSION));
                    String eventName = cursor.getString(cursor.getColumnIndex(Constants.EVENT));
                    String logType = cursor.getString(cursor.getColumnIndex("log_type"));
                    long logTime = cursor.getLong(cursor.getColumnIndex(Constants.LOG_TIME));
                    String attrJson = cursor.getString(cursor.getColumnIndex(Constants.ATTRIBUTES));
                    Event event = new OldEvent.Builder()
                            .eventName(eventName)
                            .logType(logType)
                            .attributes(AnalyticsUtils.transformJson2Map(attrJson))
                            .logTime(logTime)
                            .logId(logId)
                            .clientSession(clientSession)
                            .build();
                    eventList.add(event);
                    // moveToNext throws before the position moves on, so a row too big for the
                    // window is the one after the last row read.
                    cursorPos++;
                }
            } catch (Exception e) {
                Log.i("aws_sql_query_cursor_error", android.util.Log.getStackTraceString(e));
                // The allocation failure is matched by simple class name, ignoring case. Any other
                // exception leaves the loop with the rows read so far.
                if (e instanceof SQLiteBlobTooBigException || e.getClass().getSimpleName().equalsIgnoreCase("CursorWindowAllocationException")) {
                    // drop the row that does not fit into the cursor window
                    deleteRowInPosition(cursorPos);
                    // The rows after it are still there, so the file is not taken for empty.
                    return eventList;
                }
            }
        } catch (Exception e) {
            Log.i("aws_sql_query_error", android.util.Log.getStackTraceString(e));
        } finally {
            ObjectUtils.closeQuietly(cursor);
        }
        // An empty result also deletes the database file and latches isEmpty, even when it came
        // from an error before any row was read (other than a row too big, which returns above).
        if (eventList.isEmpty()) {
            isEmpty = true;
            mContext.deleteDatabase(this.getDatabaseName());
            Log.i("aws_sql_query_empty");
        }
        return eventList;
    }

    /**
     * Finds the row at zero-based pos by reading pos + 1 log ids with the same unordered query as
     * queryAll and taking the last one. It then deletes every row with that log id. Example: rows
     * 0 to 2 are read and row 3 is too big, so pos is 3, the LIMIT is 4, and the last row is row
     * 3. This relies on the table returning rows in the same order as the failed query. An
     * exception here is caught by queryAll's outer handler.
     */
    private void deleteRowInPosition(int pos) {
        try (Cursor c = getReadableDatabase().query(
                Constants.EVENT_TABLE_NAME,
                new String[]{Constants.LOG_ID},
                null, null, null, null, null,
                String.valueOf(pos + 1))) {
            // moveToLast is false only when no rows come back, and then nothing is deleted.
            if (c.moveToLast()) {
                String logId = c.getString(c.getColumnIndex(Constants.LOG_ID));
                SQLiteDatabase db = getWritableDatabase();
                db.delete(Constants.EVENT_TABLE_NAME, Constants.LOG_ID + " = ?", new String[]{logId});
                Log.i("aws_sql_delete_big_row", logId);
            }
        }
    }

    @Override
    public void delete(List<Event> events) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (Event event : events) {
                db.delete(Constants.EVENT_TABLE_NAME,
                        Constants.LOG_ID + " = ?",
                        new String[]{event.getLogId()});
            }
        } catch (Exception e) {
            Log.i("aws_sql_delete_error", android.util.Log.getStackTraceString(e));
        }
    }

    @Deprecated
    @Override
    public void insert(final Event event) {
    }

    @Deprecated
    private void insertInternal(Event event) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL_CREATE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS " + Constants.EVENT_TABLE_NAME + "(" +
                Constants.LOG_ID + " varchar not null," +
                Constants.CLIENT_SESSION + " varchar," +
                Constants.EVENT + " varchar not null," +
                "log_type" + " varhcar not null," +
                Constants.SOURCE_TYPE + " varchar not null," +
                Constants.LOG_TIME + " varchar not null," +
                Constants.ATTRIBUTES + " varchar" +
                ")";
        try {
            // IF NOT EXISTS makes this a no-op when the table already exists. An error is only
            // logged, which leaves the file without the table, so count then gives 0.
            db.execSQL(SQL_CREATE_IF_NOT_EXISTS);
        } catch (Exception e) {
            Log.i("aws_sql_create_error", android.util.Log.getStackTraceString(e));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 file is altered; it gains the client_session column that queryAll
        // selects. Any other old version is left as it is. Case 1 has no break and drops into
        // default's break.
        switch (oldVersion) {
            case 1:
                String alter = "ALTER TABLE %s ADD COLUMN client_session VARCHAR";
                db.execSQL(String.format(alter, Constants.EVENT_TABLE_NAME));
            default:
                break;
        }
    }

}
