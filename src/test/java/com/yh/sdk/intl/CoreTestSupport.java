package com.yh.sdk.intl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;
import com.yh.sdk.common.log.LogAdapter;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared bits of the core's tests: starting as a Unity game, waiting, reading Unity and log records. */
final class CoreTestSupport {
    static final String GAME = "YHGame";

    private CoreTestSupport() {
    }

    /** Starts the SDK through the example host, then names the Unity object as a Unity game's init does. */
    static ExampleGameActivity startUnity(String urlsJson) {
        ExampleGameActivity activity = SdkTestHost.start(urlsJson);
        UnityWrapper.init(GAME, ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY, "en_US", urlsJson);
        return activity;
    }

    /** Idles the main looper until the condition holds (about 10 s at most), then asserts it. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Every message the SDK sent to the Unity object for this method, oldest first. */
    static List<String> unity(String method) {
        List<String> result = new ArrayList<>();
        for (String[] m : UnityPlayer.messages()) {
            if (GAME.equals(m[0]) && method.equals(m[1])) {
                result.add(m[2]);
            }
        }
        return result;
    }

    /** Waits for the n-th (1-based) Unity message of this method and returns it. */
    static String awaitUnity(String method, int n) {
        await(() -> unity(method).size() >= n);
        return unity(method).get(n - 1);
    }

    /** A log adapter that records {level, key, content} of every log the SDK prints. */
    static final class LogRecorder implements LogAdapter {
        final List<String[]> logs = new ArrayList<>();

        @Override
        public boolean isLoggable(int level, String tag) {
            return true;
        }

        @Override
        public synchronized void log(int level, int methodCount, String endpoint, String key, String content, Map<String, String> extra) {
            logs.add(new String[]{String.valueOf(level), key, content});
        }

        synchronized List<String[]> find(int level, String key) {
            List<String[]> result = new ArrayList<>();
            for (String[] log : logs) {
                if (log[0].equals(String.valueOf(level)) && log[1].equals(key)) {
                    result.add(log);
                }
            }
            return result;
        }
    }
}
