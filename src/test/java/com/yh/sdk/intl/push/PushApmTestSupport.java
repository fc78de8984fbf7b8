package com.yh.sdk.intl.push;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.unity3d.player.UnityPlayer;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.UnityWrapper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.Supplier;

/** Shared by the push, diagnosis and attribution tests. */
public final class PushApmTestSupport {
    private PushApmTestSupport() {
    }

    /** Starts the SDK as a Unity game does, so replies arrive as Unity messages. */
    public static ExampleGameActivity startUnity(String urlsJson) {
        ExampleGameActivity activity = SdkTestHost.start(urlsJson);
        UnityWrapper.init("Game", ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY, "en_US", urlsJson);
        UnityPlayer.clear();
        return activity;
    }

    /** Idles the main looper until value gives non-null (10 s at most). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            T t = value.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Clears the Unity record, runs call and waits for its reply to method. */
    public static JSONObject reply(Runnable call, String method) throws InterruptedException {
        UnityPlayer.clear();
        call.run();
        return await(() -> unity(method));
    }

    /** The last Unity message sent to method, as JSON, or null. */
    public static JSONObject unity(String method) {
        JSONObject last = null;
        for (String[] m : UnityPlayer.messages()) {
            if (m[1].equals(method)) {
                try {
                    last = new JSONObject(m[2]);
                } catch (Exception e) {
                    throw new AssertionError(m[2], e);
                }
            }
        }
        return last;
    }

    /** Attributes of the last event named name in the analytics store, or null. */
    public static JSONObject tracked(String name) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("yh-analytics-20220110.db");
        if (!file.exists()) {
            return null;
        }
        JSONObject found = null;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT data FROM event", null)) {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject(c.getString(0));
                if (name.equals(row.optString("event"))) {
                    found = new JSONObject(row.getString("attributes"));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found;
    }
}
