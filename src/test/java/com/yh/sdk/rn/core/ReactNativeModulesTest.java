/*
 * Calls each native module as JS would, collecting results in a RecordingPromise, and checks the
 * effects on Unity messages, the SDK singleton, files, the analytics database and a websocket.
 * Each test starts the game with a URL map and then the engine through RnTestSupport. Asynchronous
 * work (analytics writes, websocket delivery, transcoding) is waited for with await, which keeps
 * idling the main looper while it polls. The first test walks platform, account, storage, crypto,
 * logger and analytics modules; the second pushes websocket frames from a MockWebServer into JS
 * events; the third drives the resource picker through a chooser intent and then the video
 * transcoder.
 */
package com.yh.sdk.rn.core;

import static com.yh.sdk.rn.core.RnTestSupport.LOGS;
import static com.yh.sdk.rn.core.RnTestSupport.await;
import static com.yh.sdk.rn.core.RnTestSupport.lastJsCall;
import static com.yh.sdk.rn.core.RnTestSupport.lastUnity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.websocket.WebSocketManager;
import com.yh.sdk.rn.core.RnTestSupport.RecordingPromise;
import com.yh.sdk.rn.core.module.YHAccountModule;
import com.yh.sdk.rn.core.module.YHAnalyticsModule;
import com.yh.sdk.rn.core.module.YHCryptoModule;
import com.yh.sdk.rn.core.module.YHLoggerModule;
import com.yh.sdk.rn.core.module.YHPlatformModule;
import com.yh.sdk.rn.core.module.YHStorageModule;
import com.yh.sdk.rn.core.module.YHTranscoderModule;
import com.yh.sdk.rn.core.module.YHWebSocketModule;
import com.yh.sdk.rn.core.platform.unity.RNUnityWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The SDK's native modules, each called as JS calls it. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeModulesTest {

    @Test
    public void platformAccountStorageCryptoLoggerAnalytics() throws Exception {
        // The URL map given here is what getBaseUrl later resolves with, under the same key.
        ExampleGameActivity activity = RnTestSupport.startUnityGame("{\"YHAccount\":\"http://127.0.0.1:9/account\"}");
        ReactContext context = RnTestSupport.startEngine();
        // One promise is reused throughout and last() reads the most recent resolve, so each
        // assertion must follow its own call directly.
        RecordingPromise promise = new RecordingPromise();

        YHPlatformModule platform = (YHPlatformModule) context.getNativeModule("YHPlatform");
        Map<String, Object> constants = platform.getConstants();
        assertEquals("1.0.0", constants.get("bundleVersion"));
        assertEquals(activity.getPackageName(), constants.get("packageName"));
        platform.getBaseUrl(promise);
        assertEquals("http://127.0.0.1:9/account", ((ReadableMap) promise.last()).getString("YHAccount"));
        platform.getLocale(promise);
        // The locale comes from the "en_US" passed to UnityWrapper.init in startUnityGame.
        assertEquals("en_US", promise.last());
        platform.setUserAgreementState(true);
        platform.getUserAgreementState(promise);
        assertEquals(true, promise.last());
        platform.getPresetAttribute(promise);
        assertEquals("Android", ((ReadableMap) promise.last()).getString("os"));
        // Messages flow both ways: JS to host arrives at Unity as OnReceiveRNMessage, and host to
        // JS arrives as a YHOnReceiveHostMessage emit.
        platform.sendMessageToHost("hello game");
        assertEquals("hello game", lastUnity("OnReceiveRNMessage"));
        RNUnityWrapper.sendMessageToRN("hello rn");
        assertArrayEquals(new Object[] {"RCTNativeAppEventEmitter", "emit", "YHOnReceiveHostMessage", "hello rn"},
                lastJsCall("emit"));

        YHAccountModule account = (YHAccountModule) context.getNativeModule("YHAccount");
        account.getOldUserInfo(promise);
        // Resolves with null in this setup.
        assertNull(promise.last());
        // Type 99 rejects with code -1101 rather than resolving; RecordingPromise keeps only the
        // reject code.
        account.thirdPartyAuth(99, promise);
        assertEquals("-1101", promise.rejectCode);
        account.updatePlayerId("player-1");
        assertEquals("player-1", YHSDK.sharedInstance().getPlayerId());

        YHStorageModule storage = (YHStorageModule) context.getNativeModule("YHStorage");
        // Storage is initialised before the first set or get call.
        storage.init(2);
        storage.setString("s1", "name", "v", promise);
        storage.setNumber("s1", "n", 2.5, promise);
        storage.setBoolean("s1", "b", true, promise);
        storage.getString("s1", "name", promise);
        assertEquals("v", promise.last());
        storage.getNumber("s1", "n", promise);
        assertEquals(2.5, promise.last());
        storage.getBoolean("s1", "b", promise);
        assertEquals(true, promise.last());
        // A null store name does not see keys written to store s1, so containKey reports false.
        storage.containKey(null, "name", promise);
        assertEquals(false, promise.last());
        storage.getAllKeys("s1", promise);
        ReadableArray keys = (ReadableArray) promise.last();
        // Three keys were written to s1: name, n and b.
        assertEquals(3, keys.size());
        storage.delete("s1", "name", promise);
        storage.containKey("s1", "name", promise);
        assertEquals(false, promise.last());
        // deleteAllKeys empties the store, leaving getAllKeys with an empty array.
        storage.deleteAllKeys("s1", promise);
        storage.getAllKeys("s1", promise);
        assertEquals(0, ((ReadableArray) promise.last()).size());

        YHCryptoModule crypto = (YHCryptoModule) context.getNativeModule("YHCrypto");
        crypto.randomUUID(promise);
        // UUID.fromString throws if the value is not a UUID string, which fails the test.
        UUID.fromString((String) promise.last());
        crypto.getRandomBase64Value(16, promise);
        // The length argument counts raw bytes: 16 bytes decode back from the Base64 string, and
        // the sync variant likewise gives 8.
        assertEquals(16, Base64.getDecoder().decode((String) promise.last()).length);
        assertEquals(8, Base64.getDecoder().decode(crypto.getRandomBase64ValueSync(8)).length);

        YHLoggerModule logger = (YHLoggerModule) context.getNativeModule("YHLogger");
        // The array is expected in the log as its JSON form, ["a",1], under the key given as the
        // first argument.
        WritableArray message = Arguments.createArray();
        message.pushString("a");
        message.pushInt(1);
        logger.info("rn_page_shown", message, null);
        // Logs are matched by tag prefix, key and content, since LOGS collects the output of every
        // printer.
        assertTrue(LOGS.stream().anyMatch(log -> log[0].startsWith("rn-core")
                && "rn_page_shown".equals(log[1]) && "[\"a\",1]".equals(log[2])));

        YHAnalyticsModule analytics = (YHAnalyticsModule) context.getNativeModule("YHAnalytics");
        assertEquals(1, analytics.getConstants().get("moduleVersion"));
        WritableMap properties = Arguments.createMap();
        properties.putString("page", "mall");
        analytics.track("rn_click", properties, null);
        // Analytics events land in a SQLite file in the app's database directory; the write is
        // asynchronous, so the test polls until the file exists and holds the event name.
        File db = activity.getDatabasePath("yh-analytics-20220110.db");
        await(() -> db.exists() && storedEvents(db).contains("rn_click"));
        assertTrue(storedEvents(db).contains("mall"));
    }

    /**
     * Concatenates the data column of every row in table event; any runtime failure, such as the
     * file or table not existing yet, yields an empty string so await keeps polling.
     */
    private static String storedEvents(File db) {
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = database.rawQuery("SELECT data FROM event", null)) {
            StringBuilder data = new StringBuilder();
            while (cursor.moveToNext()) data.append(cursor.getString(0));
            return data.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Test
    public void webSocketMessagesReachJs() throws Exception {
        RnTestSupport.startUnityGame("{}");
        ReactContext context = RnTestSupport.startEngine();
        RecordingPromise promise = new RecordingPromise();
        YHWebSocketModule webSocket = (YHWebSocketModule) context.getNativeModule("YHWebSocket");
        // Registering a listener resolves with the JS event name under which messages for module
        // chat and event msg are emitted.
        webSocket.addMessageListener("chat", "msg", promise);
        String eventName = (String) promise.last();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                // The first frame has another event and must not produce an emit; the second
                // carries JSON nulls in an object field and inside an array.
                socket.send("{\"module\":\"chat\",\"event\":\"other\",\"text\":\"skip\"}");
                socket.send("{\"module\":\"chat\",\"event\":\"msg\",\"text\":\"hi\",\"to\":null,\"tags\":[null,\"b\"]}");
            }
        }));
        server.start();
        // Connects the SDK-wide WebSocketManager to the mock server's port.
        WebSocketManager.sharedInstance().connect("ws://127.0.0.1:" + server.getPort(), 10, "u1");
        // Waits until the latest emit is for the listener's event name; its args hold the event
        // name at index 2 and the message map at index 3.
        await(() -> lastJsCall("emit") != null && eventName.equals(lastJsCall("emit")[2]));
        ReadableMap received = (ReadableMap) lastJsCall("emit")[3];
        assertEquals("hi", received.getString("text"));
        // JSON nulls reach JS as nulls, in place
        assertTrue(received.toHashMap().containsKey("to"));
        assertEquals(Arrays.asList(null, "b"), received.toHashMap().get("tags"));
        // Cancels the shared connection so it does not outlive the test.
        WebSocketManager.sharedInstance().cancel();
    }

    @Test
    public void resourcesArePickedAndVideosTranscoded() throws Exception {
        ExampleGameActivity activity = RnTestSupport.startUnityGame("{}");
        ReactContext context = RnTestSupport.startEngine();
        RecordingPromise promise = new RecordingPromise();

        YHPlatformModule platform = (YHPlatformModule) context.getNativeModule("YHPlatform");
        // Picking resources starts a chooser for result, with the picker as its main intent and a
        // camera capture among the initial intents.
        platform.selectResources("image/*", 1, promise);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // This request code is how the picker's result is matched when it comes back.
        assertEquals(20001, started.requestCode);
        Intent chooser = started.intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"image/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI of the SDK's file provider.
        assertEquals("com.yh.sdk.intl.yh_rn_provider", output.getAuthority());
        File picked = new File(activity.getFilesDir(), "picked.png");
        // 3 × 1024 bytes are written and the reported size is 3.0, so size is given in kilobytes.
        Files.write(picked.toPath(), new byte[3 * 1024]);
        // Delivering the result through the shadow activity resolves the promise with a uriList.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ReadableMap item = ((ReadableMap) promise.last()).getArray("uriList").getMap(0);
        assertEquals(Uri.fromFile(picked).toString(), item.getString("resourceUri"));
        assertEquals(3.0, item.getDouble("size"), 0);

        // A 5 × 1024-byte video entry, shaped like a picker result, is the transcoder's input.
        File video = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[5 * 1024]);
        WritableMap entry = Arguments.createMap();
        entry.putString("mimeType", "video/mp4");
        entry.putString("resourceUri", Uri.fromFile(video).toString());
        entry.putInt("size", 5);
        WritableArray data = Arguments.createArray();
        data.pushMap(entry);
        WritableMap options = Arguments.createMap();
        options.putInt("bitRate", 1000000);
        RecordingPromise transcoded = new RecordingPromise();
        ((YHTranscoderModule) context.getNativeModule("YHTranscoderModule")).transcoder(data, options, transcoded);
        // Transcoding finishes asynchronously; await idles the looper until the promise resolves.
        await(() -> !transcoded.values.isEmpty());
        ReadableMap result = ((ReadableArray) transcoded.last()).getMap(0);
        Uri out = Uri.parse(result.getString("resourceUri"));
        assertEquals("com.yh.sdk.intl.yh_rn_provider", out.getAuthority());
        assertEquals(5.0, result.getDouble("size"), 0);
        // The output URI, read through the content resolver, holds the same bytes as the input
        // file.
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                activity.getContentResolver().openInputStream(out).readAllBytes());

        // a list without videos comes back as it is
        WritableArray images = Arguments.createArray();
        // The picked image entry is reused; with no video in the list the promise has already
        // resolved with the input when transcoder returns.
        images.pushMap(item);
        RecordingPromise untouched = new RecordingPromise();
        ((YHTranscoderModule) context.getNativeModule("YHTranscoderModule")).transcoder(images, options, untouched);
        assertEquals(Uri.fromFile(picked).toString(), ((ReadableArray) untouched.last()).getMap(0).getString("resourceUri"));
    }
}
