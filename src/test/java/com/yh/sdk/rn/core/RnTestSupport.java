/*
 * Shared helpers for the React Native tests: start the example activity and Unity as a game would,
 * run the main looper, and read back recorded JS calls and Unity messages. ReactContext.jsCalls()
 * and UnityPlayer.messages() are read as lists of records. startUnityGame clears the Unity record
 * on each start, while the JS call list is not reset here, so lookups take the last matching
 * entry. LOGS is filled by a global log adapter that is added only while LOGS is still empty.
 */
package com.yh.sdk.rn.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.unity3d.player.UnityPlayer;
import com.yh.sdk.common.log.LogAdapter;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.UnityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the React Native tests: start as a Unity game does, read the records. */
final class RnTestSupport {
    /** Logs seen by the SDK's printers: {tag, key, content}. */
    static final List<String[]> LOGS = new CopyOnWriteArrayList<>();

    private RnTestSupport() {
    }

    static ExampleGameActivity startUnityGame(String urlsJson) {
        ExampleGameActivity activity = SdkTestHost.start(urlsJson);
        // Clears messages left by an earlier test so lastUnity only sees this test's traffic.
        UnityPlayer.clear();
        UnityWrapper.init("RNGame", ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY, "en_US", urlsJson);
        // The adapter is only added while LOGS is empty, so later starts, after something has been
        // logged, do not stack adapters.
        if (LOGS.isEmpty()) {
            LoggerPrinter.addGlobalAdapter(new LogAdapter() {
                @Override
                public boolean isLoggable(int level, String tag) {
                    // Accepts every level and tag so that all SDK logs are captured.
                    return true;
                }

                @Override
                public void log(int level, int methodCount, String tag, String key, String content, Map<String, String> extra) {
                    LOGS.add(new String[] {tag, key, content});
                }
            });
        }
        return activity;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static ReactContext startEngine() {
        YHReactNative.initEngine();
        idle();
        return YHReactNative.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** Waits (driving the main looper) until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds in all, idling the looper
        // first each round so main-thread callbacks can make the condition true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the loop so that a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The last JS module call of that method, as {module, method, args...}, or null. */
    static Object[] lastJsCall(String method) {
        List<Object[]> calls = ReactContext.jsCalls();
        // Scans from the end so the newest matching call wins.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (method.equals(calls.get(i)[1])) return calls.get(i);
        }
        return null;
    }

    /** The last message sent to Unity with that method, or null. */
    static String lastUnity(String method) {
        List<String[]> messages = UnityPlayer.messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (method.equals(messages.get(i)[1])) return messages.get(i)[2];
        }
        return null;
    }

    /**
     * Records resolved values in order and the last reject code; it uses a CopyOnWriteArrayList
     * and a volatile field because modules may resolve from other threads while the test polls
     * values.
     */
    static final class RecordingPromise implements Promise {
        final List<Object> values = new CopyOnWriteArrayList<>();
        volatile String rejectCode;

        @Override
        public void resolve(Object value) {
            values.add(value);
        }

        @Override
        public void reject(String code, String message) {
            rejectCode = code;
        }

        /**
         * Throws if nothing has resolved yet.
         */
        Object last() {
            return values.get(values.size() - 1);
        }
    }
}
