/*
 * Helpers for images handled through MediaStore: resolving a content Uri to a file path, saving a
 * Bitmap as a new media entry, and decoding raw bytes into a Bitmap. The two save methods take
 * their ContentResolver from the SDK singleton, one through the application and one through the
 * current activity, and each returns the Uri of the entry it created.
 */
package com.yh.sdk.intl.share.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.yh.sdk.intl.core.YHSDK;

import java.io.OutputStream;
import java.util.UUID;

public class Utils {

    public static String uriToFilePath(Context context, Uri uri) {

        String path = null;
        // Reads the DATA column of the first matching row; the result is null when the query
        // returns no row, the column holds no value, or the query throws, and the cursor is closed
        // in every case.
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Inserts a PNG named temp_img_<millis>.png into Downloads/share_image/. MediaStore.Downloads
     * and RELATIVE_PATH exist only from API 29. Exceptions are swallowed: the result is null if
     * inserting, writing or compressing the bitmap fails, and the stream is always closed.
     */
    public static Uri saveBitmapToDownloads(Bitmap bitmap) {
        Uri insert = null;
        try {
            Application application = YHSDK.sharedInstance().getApplication();
            ContentResolver resolver = application.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, "temp_img_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Downloads.MIME_TYPE, "image/png");
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/share_image/");
            values.put(MediaStore.Downloads.DATE_ADDED, System.currentTimeMillis());

            insert = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

            try (OutputStream outputStream = resolver.openOutputStream(insert)) {
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    insert = null;
                }
            }

        } catch (Exception e) {
            insert = null;
        }

        return insert;
    }

    public static Uri saveBitmapToExternalStorage(Bitmap bitmap) {
        Activity activity = YHSDK.sharedInstance().getActivity();
        // Each call inserts a new entry titled temp_image_ plus a random UUID, with no
        // description, and the returned string is parsed into a Uri.
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                bitmap, "temp_image_" + UUID.randomUUID().toString(), null);
        return Uri.parse(path);
    }


    public static Bitmap bytesToBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        // Null or empty input returns null without decoding; bytes that BitmapFactory cannot
        // decode also give null.
        if (bytes == null || bytes.length == 0) {
            return bitmap;
        }
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }


}
