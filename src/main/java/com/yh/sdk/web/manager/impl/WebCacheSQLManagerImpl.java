/*
 * Stores web cache records in a local SQLite table keyed by URL and reads them back as
 * WebCacheEntity objects. Each public method is synchronized, opens the writable database, runs
 * one statement, and closes the database (and any cursor) in a finally block, so no connection
 * stays open between calls. Failures are swallowed and reported as false, null or a partial list
 * instead of exceptions. The table is created by onCreate the first time the helper opens the
 * database file.
 */
package com.yh.sdk.web.manager.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.web.bean.WebCacheEntity;
import com.yh.sdk.web.manager.WebCacheSQLManager;

import java.util.ArrayList;
import java.util.List;

public class WebCacheSQLManagerImpl extends SQLiteOpenHelper implements WebCacheSQLManager {
    public static final String TABLE_NAME = "webview_cache";
    /**
     * Raising this number makes the helper call onUpgrade, which is empty, so the existing table
     * and its columns would stay exactly as they are.
     */
    private final static int DB_VERSION = 1;
    private final static String DB_NAME = "webview_cache.db";

    public WebCacheSQLManagerImpl(){
        // The context comes from the SDK singleton, so the SDK has to hold its application before
        // this helper is created; the database file itself is only opened later by
        // getWritableDatabase.
        super(YHSDK.sharedInstance().getApplication(), DB_NAME, null, DB_VERSION);
    }

    public synchronized boolean insert(WebCacheEntity entity){
        SQLiteDatabase db = null;
        try{
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", entity.getUrl());
            values.put("file_path", entity.getFilePath());
            // Stored as 1 or 0; the query methods map only 1 back to true, so any other stored
            // value reads as false.
            values.put("load_finish", entity.isLoadFinish() ? 1 : 0);
            values.put("content_length", entity.getContentLength());
            values.put("delete_timestamp", entity.getDeleteTimestamp());
            values.put("expire_timestamp", entity.getExpireTimestamp());
            values.put("content_md5", entity.getContentMD5());
            values.put("content_type", entity.getContentType());
            values.put("etag", entity.getEtag());
            values.put("last_modified", entity.getLastModified());
            // url is the primary key, so inserting a URL that is already stored violates it;
            // SQLiteDatabase.insert reports that by returning -1 rather than throwing, and that
            // result is not checked here.
            db.insert(TABLE_NAME, null, values);

        }catch(Exception e){
            return false;
        }finally{
            //using try-finally here can ensure the db is closed properly
            if (db != null){
                db.close();
            }
        }
        // True means only that no exception escaped, not that a row was written.
        return true;
    }

    public synchronized boolean update(WebCacheEntity entity){
        SQLiteDatabase db = null;
        try{
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", entity.getUrl());
            values.put("file_path", entity.getFilePath());
            values.put("load_finish", entity.isLoadFinish() ? 1 : 0);
            values.put("content_length", entity.getContentLength());
            values.put("delete_timestamp", entity.getDeleteTimestamp());
            values.put("expire_timestamp", entity.getExpireTimestamp());
            values.put("content_md5", entity.getContentMD5());
            values.put("content_type", entity.getContentType());
            values.put("etag", entity.getEtag());
            values.put("last_modified", entity.getLastModified());
            // Rows are matched by url, and url is also written back with the same value; if no row
            // matches, nothing changes and the method still returns true.
            db.update(TABLE_NAME, values, "url = ?",  new String[]{entity.getUrl()});
            db.close();
        }catch(Exception e){
            return false;

        }finally{
            if (db != null){
                db.close();
            }
        }

        return true;
    }

    public synchronized List<WebCacheEntity> queryAll() {
        List<WebCacheEntity> list = new ArrayList<WebCacheEntity>();
        Cursor c = null;
        SQLiteDatabase db = null;
        try{
            // A writable handle is opened even for this read, the same way as in every other
            // method here.
            db = this.getWritableDatabase();
            c = db.rawQuery("SELECT url, file_path, load_finish, content_length, delete_timestamp," +
                    " expire_timestamp, content_md5, content_type, etag,last_modified" +
                    " FROM webview_cache",
                    null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
            // never runs and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                WebCacheEntity entity = new WebCacheEntity();
                entity.setUrl(c.getString(c.getColumnIndex("url")));
                entity.setFilePath(c.getString(c.getColumnIndex("file_path")));
                entity.setLoadFinish(c.getInt(c.getColumnIndex("load_finish")) == 1);
                entity.setContentLength(c.getLong(c.getColumnIndex("content_length")));
                entity.setDeleteTimestamp(c.getLong(c.getColumnIndex("delete_timestamp")));
                entity.setExpireTimestamp(c.getLong(c.getColumnIndex("expire_timestamp")));
                entity.setContentMD5(c.getString(c.getColumnIndex("content_md5")));
                entity.setContentType(c.getString(c.getColumnIndex("content_type")));
                entity.setEtag(c.getString(c.getColumnIndex("etag")));
                entity.setLastModified(c.getString(c.getColumnIndex("last_modified")));

                list.add(entity);
                c.moveToNext();
            }
        }catch(Exception e){
            // Rows read before the exception stay in the list, so callers may get a partial
            // result; the finally block still closes the cursor and database.
            return list;

        }finally{
            if (c != null){
                c.close();
            }

            if (db != null){
                db.close();
            }
        }

        return list;
    }

    public synchronized WebCacheEntity queryByUrl(String url) {
        WebCacheEntity retEntity = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try{
            db = this.getWritableDatabase();
            c = db.rawQuery("SELECT url, file_path, load_finish, content_length, delete_timestamp," +
                    " expire_timestamp, content_md5, content_type, etag,last_modified" +
                    " FROM webview_cache WHERE url = ?",
                    new String[]{url});

            // Because url is the primary key, the count is either 0 or 1; with 0 the finally block
            // still runs and closes both handles before null is returned.
            if (c.getCount() < 1){
                return null;
            }

            c.moveToFirst();
            retEntity = new WebCacheEntity();
            retEntity.setUrl(c.getString(c.getColumnIndex("url")));
            retEntity.setFilePath(c.getString(c.getColumnIndex("file_path")));
            retEntity.setLoadFinish(c.getInt(c.getColumnIndex("load_finish")) == 1);
            retEntity.setContentLength(c.getLong(c.getColumnIndex("content_length")));
            retEntity.setDeleteTimestamp(c.getLong(c.getColumnIndex("delete_timestamp")));
            retEntity.setExpireTimestamp(c.getLong(c.getColumnIndex("expire_timestamp")));
            retEntity.setContentMD5(c.getString(c.getColumnIndex("content_md5")));
            retEntity.setContentType(c.getString(c.getColumnIndex("content_type")));
            retEntity.setEtag(c.getString(c.getColumnIndex("etag")));
            retEntity.setLastModified(c.getString(c.getColumnIndex("last_modified")));

        }catch(Exception e){
            // Null is returned both for a missing URL and for a database error, so callers cannot
            // tell the two apart.
            return null;

        }finally{
            if (c != null){
                c.close();
            }

            if (db != null){
                db.close();
            }
        }

        return retEntity;
    }

    public synchronized boolean deleteByUrl(String url) {
        SQLiteDatabase db = null;
        try{
            db = this.getWritableDatabase();
            // Deleting a URL that is not stored affects zero rows and still returns true.
            db.delete(TABLE_NAME, "url = ?",  new String[]{url});
        }catch(Exception e){
            return false;

        }finally{
            if (db != null){
                db.close();
            }
        }

        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite stores the int columns as integers of up to 64 bits, so the long lengths and
        // timestamps written by insert and update fit without truncation. IF NOT EXISTS keeps
        // table creation idempotent.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "(url varchar primary key," +
                "file_path varchar,load_finish int,content_length int,delete_timestamp int," +
                "expire_timestamp int,content_md5 varchar,content_type varchar,etag varchar," +
                "last_modified varchar)";

        db.execSQL(sql);
    }

    /**
     * No migration is done, so any schema change would need logic here along with a higher
     * DB_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
