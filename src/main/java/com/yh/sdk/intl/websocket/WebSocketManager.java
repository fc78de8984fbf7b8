/*
 * Keeps one process-wide OkHttp WebSocket to a login endpoint and routes incoming JSON text to
 * listeners registered under its "module" field. The public connect builds the URL, closes any
 * existing socket and opens a new one, and the listener callbacks change the connecting and
 * connected flags only for the socket currently held in mWebSocket. Reconnection is triggered each
 * time the process reaches ON_START and, after a ConnectException with no connected network, by a
 * NetworkStateTracker whose listener calls reConnect once the network returns. After close or
 * cancel, reConnect does nothing until connect is called again.
 */
package com.yh.sdk.intl.websocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.util.CoreLogUtils;
import com.yh.sdk.intl.util.DeviceInfoStore;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    public interface MessageListener {
        void onMessage(String module, String event, JSONObject data);
    }

    /**
     * Appended to the caller's base URL, followed by "/" and the user id.
     */
    private static final String API_ROLE_LOGIN = "/apis/v1/login";

    private static final int PING_DEFAULT_INTERVAL = 10;

    /**
     * mIsConnecting makes the private connect drop a second attempt while one is in flight;
     * mIsConnected is what reConnect checks.
     */
    private final AtomicBoolean mIsConnected = new AtomicBoolean(false);
    private final AtomicBoolean mIsConnecting = new AtomicBoolean(false);
    /**
     * volatile because OkHttp delivers callbacks on its own threads, which compare their socket
     * against this field.
     */
    private volatile WebSocket mWebSocket;
    private String mWebSocketUrl;
    private int mPingInterval = PING_DEFAULT_INTERVAL;
    /**
     * Module name to listeners; each list is a CopyOnWriteArrayList, so dispatch can iterate while
     * listeners change.
     */
    private final Map<String, List<MessageListener>> mMessageListeners = new HashMap<>();
    private final WebSocketListener mWebSocketListener = new WebSocketListener() {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // A socket replaced or released by connect/close/cancel no longer touches the state.
            if (webSocket != mWebSocket) return;
            CoreLogUtils.Log.i("sdk_websocket_open", getExtraMessage(webSocket, null, null, null));
            mIsConnecting.set(false);
            mIsConnected.set(true);
            // Once connected, the network watcher set up after a failure is stopped and dropped; a
            // later failure may create a new one.
            if (mNetworkStateTracker != null) {
                mNetworkStateTracker.stopTracking();
                mNetworkStateTracker = null;
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (webSocket != mWebSocket) return;
            CoreLogUtils.Log.d("sdk_websocket_onmessage", text);
            dispatchMessage(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            if (webSocket != mWebSocket) return;
            CoreLogUtils.Log.i("sdk_websocket_closing", getExtraMessage(webSocket, code, reason, null));
            // Marked unusable as soon as the peer starts closing, so a reConnect trigger can open
            // a new socket.
            mIsConnected.set(false);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (webSocket != mWebSocket) return;
            CoreLogUtils.Log.i("sdk_websocket_closed", getExtraMessage(webSocket, code, reason, null));
            mIsConnected.set(false);
            if (mNetworkStateTracker != null) {
                mNetworkStateTracker.stopTracking();
                mNetworkStateTracker = null;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            if (webSocket != mWebSocket) return;
            CoreLogUtils.Log.i("sdk_websocket_failure", getExtraMessage(webSocket, null, null, t.toString()));
            mIsConnecting.set(false);
            mIsConnected.set(false);
            // Only a refused connection while no network reports CONNECTED starts a watcher, and
            // only if none exists, so repeated failures do not stack trackers.
            if (t instanceof ConnectException) {
                if (!isNetWorkConnected() && mNetworkStateTracker == null) {
                    // addListener calls back at once with the current state, so if the network is
                    // already back reConnect runs immediately.
                    mNetworkStateTracker = new NetworkStateTracker(YHSDK.sharedInstance().getApplication());
                    mNetworkStateTracker.addListener(state -> {
                        if (state == null) return;
                        // On API 23 and up a reconnect waits for a validated network; below that
                        // the tracker always reports validated as false, so connected alone is
                        // required.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (state.isConnected() && state.isValidated()) {
                                reConnect();
                            }
                        } else {
                            if (state.isConnected()) {
                                reConnect();
                            }
                        }
                    });
                }
            }
        }

        // Null arguments are stored as null values; if reading the request URL throws, "url" is
        // simply left out.
        private Map<String, Object> getExtraMessage(WebSocket webSocket, Integer code, String reason, String errMsg) {
            Map<String, Object> params = new HashMap<>();
            params.put("code", code);
            params.put("reason", reason);
            params.put("err_msg", errMsg);
            if (webSocket != null) {
                try {
                    params.put("url", webSocket.request().url().toString());
                } catch (Throwable ignore) {
                }
            }
            return params;
        }
    };

    private final OkHttpClient mHttpClient;
    private NetworkStateTracker mNetworkStateTracker;

    private WebSocketManager() {
        mHttpClient = new OkHttpClient.Builder()
                .build();

        // Lifecycle observers must be added on the main thread, hence the hop; every ON_START
        // retries the last connection if it is not up.
        UiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LifecycleEventObserver eventObserver = (lifecycleOwner, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        reConnect();
                    }
                };
                ProcessLifecycleOwner.get().getLifecycle().addObserver(eventObserver);
            }
        });
    }

    /**
     * True if any network from getAllNetworkInfo is CONNECTED, not only the active one.
     */
    private boolean isNetWorkConnected() {
        ConnectivityManager cm = (ConnectivityManager) YHSDK.sharedInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Listeners get the whole parsed object; text that is not a JSON object is printed and
     * dropped.
     */
    private void dispatchMessage(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            String module = jsonObject.optString("module");
            String event = jsonObject.optString("event");
            if (mMessageListeners.containsKey(module)) {
                List<MessageListener> listeners = mMessageListeners.get(module);
                if (listeners != null) {
                    for (MessageListener listener : listeners) {
                        if (listener != null)
                            listener.onMessage(module, event, jsonObject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addYHHeaders(Request.Builder builder) {
        builder.addHeader("x-yh-appid", YHSDK.sharedInstance().getAppId());
        builder.addHeader("x-yh-sdk-device", DeviceInfoStore.getRealDeviceId());
    }

    /**
     * @param url            域名地址
     * @param pingInterval   ping 发送到远端的时间间隔, 单位：秒
     * @param customLoginUid 用户ID
     */
    public void connect(String url, Integer pingInterval, String customLoginUid) {
        // For a base B and user id 42 this gives B/apis/v1/login/42; a null pingInterval falls
        // back to 10 seconds.
        String newUrl = url + API_ROLE_LOGIN + "/" + customLoginUid;
        int newPingInterval = pingInterval != null ? pingInterval : PING_DEFAULT_INTERVAL;
        // Calling again with the same URL and interval while a socket exists does nothing, so
        // repeated calls do not open a second socket. Other settings close the current socket first.
        if (mWebSocket != null && Objects.equals(mWebSocketUrl, newUrl) && Objects.equals(mPingInterval, newPingInterval))
            return;
        this.mPingInterval = newPingInterval;
        mWebSocketUrl = newUrl;
        // close runs first so mIsConnecting is cleared; otherwise the private connect would return
        // early while the old socket was still connecting.
        close();
        connect();
    }

    private void connect() {
        // Does nothing before a public connect has set the URL.
        if (mWebSocketUrl == null) return;
        if (mIsConnecting.get()) return;
        Request.Builder requestBuilder = new Request.Builder().url(mWebSocketUrl);
        addYHHeaders(requestBuilder);
        Request request = requestBuilder.build();
        // Built directly so each socket gets its own ping interval; the default 10 seconds becomes
        // 10000 ms.
        RealWebSocket realWebSocket = new RealWebSocket(request, mWebSocketListener, new Random(), TimeUnit.SECONDS.toMillis(mPingInterval));
        // Set before connecting: a refused connection can fail on OkHttp's thread before connect
        // returns, and its onFailure must find this socket current and be the one that clears the flag.
        mIsConnecting.set(true);
        mWebSocket = realWebSocket;
        realWebSocket.connect(this.mHttpClient);
    }

    public void reConnect() {
        // After close or cancel mWebSocket is null, so the lifecycle and network triggers do
        // nothing; after onFailure it is kept, so they retry.
        if (mWebSocket != null && !isConnected()) {
            connect();
        }
    }

    private boolean isConnected() {
        return mIsConnected.get();
    }

    public void close() {
        if (mWebSocket != null) {
            // Sends a normal-closure code and forgets the socket at once instead of waiting for
            // onClosed.
            mWebSocket.close(1000, null);
            mWebSocket = null;
            mIsConnecting.set(false);
            mIsConnected.set(false);
        }
    }

    public void cancel() {
        if (mWebSocket != null) {
            // Unlike close, drops the connection without a close handshake.
            mWebSocket.cancel();
            mWebSocket = null;
            mIsConnecting.set(false);
            mIsConnected.set(false);
        }
    }

    public void sendMessage(String text) {
        // With no socket the message is dropped, and the boolean result of send is ignored.
        if (mWebSocket != null) {
            mWebSocket.send(text);
        }
    }

    public void sendMessage(byte[] bytes) {
        if (mWebSocket != null) {
            mWebSocket.send(ByteString.of(bytes, 0, bytes.length));
        }
    }

    /**
     * Lists are created per module on first use; adding the same listener twice stores it twice,
     * so it is called twice per message.
     */
    public void addMessageListener(String module, MessageListener messageListener) {
        if (mMessageListeners.containsKey(module)) {
            List<MessageListener> listeners = mMessageListeners.get(module);
            if (listeners != null) {
                listeners.add(messageListener);
            }
        } else {
            List<MessageListener> listeners = new CopyOnWriteArrayList<>();
            listeners.add(messageListener);
            mMessageListeners.put(module, listeners);
        }
    }

    public void removeMessageListener(String module, MessageListener messageListener){
        if(mMessageListeners.containsKey(module)){
            // A null listener removes every listener for the module.
            if(messageListener == null){
                mMessageListeners.remove(module);
            }else{
                List<MessageListener> listeners = mMessageListeners.get(module);
                if(listeners != null){
                    listeners.remove(messageListener);
                }
            }
        }
    }

    public void clearMessageListener(){
        mMessageListeners.clear();
    }

    public static WebSocketManager sharedInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * The holder is initialised on the first sharedInstance call, so the instance and its
     * lifecycle observer are created lazily and only once.
     */
    private static final class InstanceHolder {
        static final WebSocketManager sInstance = new WebSocketManager();
    }
}
