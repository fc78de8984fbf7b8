/*
 * Turns the platform's connectivity signals into a four-flag NetworkState snapshot and pushes
 * changes to registered listeners. On API 24 and above a default-network callback drives updates,
 * and below that a CONNECTIVITY_ACTION broadcast receiver does. Both paths end in setState, which
 * re-reads the active network and notifies only when the snapshot differs from the last one. The
 * first addListener reads the initial state and starts tracking, and removing the last listener
 * stops it, with listener and state changes made under one lock.
 */
package com.yh.sdk.intl.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 网络状态跟踪器 对于Android N之前的系统，注册一个广播接收器：android.net.conn.CONNECTIVITY_CHANGE 对于Android
 * N及之后的系统，注册一个NetworkCallback监听器。
 */
@SuppressWarnings("unused")
class NetworkStateTracker {
  // 监听器
  public interface StateListener<T> {
    /**
     * Called once right after registration, then each time setState sees a state unequal to the
     * previous one.
     */
    void onStateChanged(T newState);
  }

  // 网络状态
  public static class NetworkState {
    // 当前活动网络是否已连接 NetworkInfo#isConnected
    private boolean mIsConnected;
    // 网络验证成功 NET_CAPABILITY_VALIDATED
    private boolean mIsValidated;
    // 网络是计费的 ConnectivityManager#isActiveNetworkMetered
    private boolean mIsMetered;
    // 非漫游网络 NetworkInfo#isRoaming
    private boolean mIsNotRoaming;

    public NetworkState(
        boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
      mIsConnected = isConnected;
      mIsValidated = isValidated;
      mIsMetered = isMetered;
      mIsNotRoaming = isNotRoaming;
    }

    public boolean isConnected() {
      return mIsConnected;
    }

    public boolean isValidated() {
      return mIsValidated;
    }

    public boolean isMetered() {
      return mIsMetered;
    }

    public boolean isNotRoaming() {
      return mIsNotRoaming;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof NetworkState)) return false;
      NetworkState that = (NetworkState) other;
      // Compares all four flags; setState relies on this to drop callbacks that report an
      // unchanged network.
      return mIsConnected == that.mIsConnected
          && mIsValidated == that.mIsValidated
          && mIsMetered == that.mIsMetered
          && mIsNotRoaming == that.mIsNotRoaming;
    }

    @Override
    public int hashCode() {
      // Each flag adds a different hex digit, so all 16 flag combinations hash differently; for
      // example connected and metered only gives 0x0001 + 0x0100 = 0x0101.
      int v = 0;
      if (mIsConnected) v += 0x0001;
      if (mIsValidated) v += 0x0010;
      if (mIsMetered) v += 0x0100;
      if (mIsNotRoaming) v += 0x1000;
      return v;
    }

    @NonNull
    @Override
    public String toString() {
      return String.format(
          "[ Connected=%b Validated=%b Metered=%b NotRoaming=%b ]",
          mIsConnected, mIsValidated, mIsMetered, mIsNotRoaming);
    }
  }

  /**
   * Guards mListeners and mCurrentState across addListener, removeListener and setState.
   */
  private final Object mLock = new Object();
  protected final Context mAppContext;
  private final ConnectivityManager mConnectivityManager;
  // 监听器集合
  private final Set<StateListener<NetworkState>> mListeners = new LinkedHashSet<>();
  // 当前网络状态
  NetworkState mCurrentState;
  // API level 24 及之上 (7.0)
  private NetworkStateCallback mNetworkCallback;
  // 注册广播接收器(低于API level 24)
  private NetworkStateBroadcastReceiver mBroadcastReceiver;

  public NetworkStateTracker(Context context) {
    mAppContext = context.getApplicationContext();
    mConnectivityManager =
        (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Only one update source is created, chosen by the same API check that startTracking and
    // stopTracking use, so each finds the object it needs.
    if (isNetworkCallbackSupported()) {
      mNetworkCallback = new NetworkStateCallback();
    } else {
      mBroadcastReceiver = new NetworkStateBroadcastReceiver();
    }
  }

  public void addListener(StateListener<NetworkState> listener) {
    synchronized (mLock) {
      // A duplicate add returns false and gets no callback. When the set goes from empty to one,
      // the state is read fresh before tracking starts, so a listener never receives a stale or
      // null snapshot.
      if (mListeners.add(listener)) {
        if (mListeners.size() == 1) {
          mCurrentState = getInitialState();
          startTracking();
        }
        listener.onStateChanged(mCurrentState);
      }
    }
  }


  public void removeListener(StateListener<NetworkState> listener) {
    synchronized (mLock) {
      // Tracking stops only when the last listener leaves; removing an unknown listener does
      // nothing.
      if (mListeners.remove(listener)) {
        if (mListeners.isEmpty()) {
          stopTracking();
        }
      }
    }
  }

  public NetworkState getInitialState() {
    return getActiveNetworkState();
  }

  public void startTracking() {
    if (isNetworkCallbackSupported()) {
      // These two failures are swallowed, leaving the last read state with no further updates.
      try {
        mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
      } catch (IllegalArgumentException | SecurityException ignored) {
      }
    } else {
      mAppContext.registerReceiver(
          mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }


  public void stopTracking() {
    if (isNetworkCallbackSupported()) {
      try {
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
      } catch (IllegalArgumentException | SecurityException ignored) {
      }
    } else {
      mAppContext.unregisterReceiver(mBroadcastReceiver);
    }
  }


  private static boolean isNetworkCallbackSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }


  // 获取当前活动状态
  NetworkState getActiveNetworkState() {
    // With no active network, connected and not-roaming both come out false, while validated and
    // metered are queried separately.
    NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
    return new NetworkState(
        activeNetwork != null && activeNetwork.isConnected(),
        isActiveNetworkValidated(),
        isActiveNetworkMetered(mConnectivityManager),
        activeNetwork != null && !activeNetwork.isRoaming());
  }


  // 判断是否为计费的网络
  public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
    return cm.isActiveNetworkMetered();
  }

  // 判断当前网络是否通过验证
  private boolean isActiveNetworkValidated() {
    // Before API 23 validation is not queried and the flag is always false; WebSocketManager
    // therefore requires only isConnected on those versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return false;
    }
    Network network = mConnectivityManager.getActiveNetwork();
    NetworkCapabilities capabilities = mConnectivityManager.getNetworkCapabilities(network);
    return capabilities != null
        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
  }


  // 设置当前网络状态，并会通知监听端
  public void setState(NetworkState newState) {
    synchronized (mLock) {
      // The identity check also covers both being null. The lock is reentrant, so a listener may
      // call removeListener from onStateChanged; iterating a copy keeps that from breaking the
      // loop.
      if (mCurrentState == newState
          || (mCurrentState != null && mCurrentState.equals(newState))) {
        return;
      }
      mCurrentState = newState;
      for (StateListener<NetworkState> l : new ArrayList<>(mListeners)) {
        l.onStateChanged(mCurrentState);
      }
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.N)
  private class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    //当网络状态发生改变时（比如有线连接，无线连接，蓝牙等等）会回调
    @Override
    public void onCapabilitiesChanged(
        @NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
      // Any capability change re-reads the whole active state rather than using the Network
      // argument; setState filters repeats.
      setState(getActiveNetworkState());
    }

    //接收到失去网络消息时会回调
    @Override
    public void onLost(@NonNull Network network) {
      setState(getActiveNetworkState());
    }
  }

  private class NetworkStateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Malformed intents and other actions are ignored.
      if (intent == null || intent.getAction() == null) return;
      if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;
      setState(getActiveNetworkState());
    }
  }
}
