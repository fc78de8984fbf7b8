package com.yh.sdk.intl;

import static com.yh.sdk.intl.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.websocket.WebSocketManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/** The WebSocket against a local server: login path and headers, dispatch, sending, reconnects. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {
    private final List<WebSocket> serverSockets = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String> fromClient = new LinkedBlockingQueue<>();

    /** The server side: greets each connection with three messages, records what it hears, echoes a close. */
    private final WebSocketListener serverSide = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            serverSockets.add(webSocket);
            webSocket.send("{\"module\":\"chat\",\"event\":\"new\",\"text\":\"hi" + serverSockets.size() + "\"}");
            webSocket.send("{\"module\":\"mail\",\"event\":\"new\"}");
            webSocket.send("not json");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            fromClient.add(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            fromClient.add("bytes:" + bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            fromClient.add("closing:" + code);
            webSocket.close(code, null);
        }
    };

    private static void backgroundThenForeground() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    /** Waits until the manager has seen its connection end, so the foreground may reconnect. */
    private static void awaitLost(WebSocketManager manager) {
        await(() -> !ReflectionHelpers.<AtomicBoolean>getField(manager, "mIsConnected").get());
    }

    private MockWebServer server(int port) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        server.start(port);
        return server;
    }

    @Test
    public void connectsDispatchesByModuleSendsAndReconnects() throws Exception {
        SdkTestHost.start("{}");
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Given a port, MockWebServer binds with SO_REUSEADDR, so the port can be taken again below.
        MockWebServer server = server(port);
        WebSocketManager manager = WebSocketManager.sharedInstance();
        List<String> chat = new CopyOnWriteArrayList<>();
        List<String> other = new CopyOnWriteArrayList<>();
        manager.addMessageListener("chat", (module, event, data) -> chat.add(module + "/" + event + "/" + data.optString("text")));
        manager.addMessageListener("other", (module, event, data) -> other.add(event));
        // A listener that removes itself while a message is dispatched; the next one still gets it.
        List<String> mail = new CopyOnWriteArrayList<>();
        manager.addMessageListener("mail", new WebSocketManager.MessageListener() {
            @Override
            public void onMessage(String module, String event, JSONObject data) {
                manager.removeMessageListener("mail", this);
            }
        });
        manager.addMessageListener("mail", (module, event, data) -> mail.add(event));

        // Connects to url + /apis/v1/login/<uid> with the app id header; messages go to the
        // listeners of their module only.
        UnityWrapper.connectWebSocket("ws://127.0.0.1:" + port, 30, "u42");
        RecordedRequest login = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/apis/v1/login/u42", login.getPath());
        assertEquals(ExampleGameActivity.APP_ID, login.getHeader("x-yh-appid"));
        await(() -> chat.size() == 1);
        assertEquals("chat/new/hi1", chat.get(0));
        assertEquals(0, other.size());
        await(() -> mail.size() == 1);

        // Sends text and bytes; the same url and interval again opens nothing new.
        manager.sendMessage("ping");
        manager.sendMessage(new byte[]{1, 2});
        assertEquals("ping", fromClient.poll(10, TimeUnit.SECONDS));
        assertEquals("bytes:0102", fromClient.poll(10, TimeUnit.SECONDS));
        UnityWrapper.connectWebSocket("ws://127.0.0.1:" + port, 30, "u42");
        assertEquals(1, server.getRequestCount());

        // Closed by the server, it reconnects when the app comes back to the foreground.
        serverSockets.get(0).close(1001, "restart");
        awaitLost(manager);
        backgroundThenForeground();
        await(() -> chat.size() == 2);
        assertEquals("chat/new/hi2", chat.get(1));
        assertEquals(2, server.getRequestCount());

        // Lost with the network down: it waits for the network to return, then reconnects.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadowCm = shadowOf(cm);
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowCm.getNetworkCallbacks());
        shadowCm.setActiveNetworkInfo(null);
        shadowCm.setDefaultNetworkActive(false);
        server.shutdown();
        awaitLost(manager);
        backgroundThenForeground();
        await(() -> shadowCm.getNetworkCallbacks().size() > before.size());
        List<ConnectivityManager.NetworkCallback> watchers = new ArrayList<>(shadowCm.getNetworkCallbacks());
        watchers.removeAll(before);
        MockWebServer back = server(port);
        shadowCm.setDefaultNetworkActive(true);
        shadowCm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network network = cm.getActiveNetwork();
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowCm.setNetworkCapabilities(network, validated);
        for (ConnectivityManager.NetworkCallback watcher : watchers) {
            watcher.onCapabilitiesChanged(network, validated);
        }
        await(() -> back.getRequestCount() == 1);
        assertEquals("/apis/v1/login/u42", back.takeRequest(10, TimeUnit.SECONDS).getPath());
        await(() -> chat.size() == 3);
        // Once open, it stops watching the network.
        await(() -> shadowCm.getNetworkCallbacks().equals(before));

        // close() ends the session with 1000; coming back to the foreground no longer reconnects.
        fromClient.clear();
        manager.close();
        assertEquals("closing:1000", fromClient.poll(10, TimeUnit.SECONDS));
        backgroundThenForeground();
        Thread.sleep(300);
        assertEquals(1, back.getRequestCount());
        assertEquals(Arrays.asList("chat/new/hi1", "chat/new/hi2", "chat/new/hi3"), chat);

        // After close() the same settings connect again.
        UnityWrapper.connectWebSocket("ws://127.0.0.1:" + port, 30, "u42");
        await(() -> chat.size() == 4);
        assertEquals(2, back.getRequestCount());
        // A new ping interval closes the open socket before connecting the new one.
        fromClient.clear();
        UnityWrapper.connectWebSocket("ws://127.0.0.1:" + port, 20, "u42");
        assertEquals("closing:1000", fromClient.poll(10, TimeUnit.SECONDS));
        await(() -> chat.size() == 5);
        assertEquals(3, back.getRequestCount());
        back.shutdown();
    }
}
