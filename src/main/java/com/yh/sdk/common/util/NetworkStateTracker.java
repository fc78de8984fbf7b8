/*
 * Tracks the connectivity of the active network and pushes NetworkState snapshots to registered
 * listeners through a process-wide singleton. Adding the first listener takes an initial snapshot
 * and starts tracking, and removing the last one stops it. On API 24 and later a default-network
 * callback drives updates; below that a CONNECTIVITY_ACTION broadcast receiver does. Either path
 * rebuilds a snapshot with getActiveNetworkState and passes it to setState, which notifies
 * listeners only when the value differs. The listener set and current state are guarded by mLock,
 * and listeners are called while that lock is held.
 */
package com.yh.sdk.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.yh.sdk.common.YHCommon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NetworkStateTracker {
    /**
     * Lazy holder: the tracker is built on the first sharedInstance call, so YHCommon's
     * application must be available by then.
     */
    private static class Holder {
        private final static NetworkStateTracker INSTANCE = new NetworkStateTracker(YHCommon.getApplication());
    }

    protected final Context mAppContext;
    private final ConnectivityManager mConnectivityManager;
    private NetworkStateCallback mNetworkCallback;
    private NetworkStateBroadcastReceiver mBroadcastReceiver;

    private final Object mLock = new Object();
    /**
     * Insertion-ordered and free of duplicates, so listeners are notified in the order added and
     * re-adding one has no effect.
     */
    private final Set<StateListener<NetworkState>> mListeners = new LinkedHashSet<>();

    /**
     * Last snapshot sent to listeners; null until the first listener is added.
     */
    NetworkState mCurrentState;

    public static NetworkStateTracker sharedInstance() {
        return Holder.INSTANCE;
    }

    private NetworkStateTracker(Context context) {
        mAppContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only one of the two trackers is created, matching the branch that startTracking and
        // stopTracking take later.
        if (isNetworkCallbackSupported()) {
            mNetworkCallback = new NetworkStateCallback();
        } else {
            mBroadcastReceiver = new NetworkStateBroadcastReceiver();
        }
    }

    public void addListener(StateListener<NetworkState> stateListener) {
        synchronized (mLock) {
            // add returns false for a duplicate, which then gets no immediate state callback.
            if (mListeners.add(stateListener)) {
                // Size 1 means the set was empty, so this listener starts tracking; every newly
                // added listener then receives the current snapshot at once.
                if (mListeners.size() == 1) {
                    mCurrentState = getInitialState();
                    startTracking();
                }

                stateListener.onStateChanged(mCurrentState);
            }
        }
    }

    public void removeListener(StateListener<NetworkState> stateListener) {
        synchronized (mLock) {
            // stopTracking runs only when a listener actually left and none remain, pairing with
            // the start in addListener.
            if (mListeners.remove(stateListener) && mListeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public NetworkState getInitialState() {
        return getActiveNetworkState();
    }


    public void startTracking() {
        if (isNetworkCallbackSupported()) {
            // Registration errors are swallowed, so the caller carries on but the tracker then
            // gets no updates.
            try {
                mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            } catch (IllegalArgumentException | SecurityException ignore) {

            }
        } else {
            mAppContext.registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }


    }

    public void stopTracking() {
        if (isNetworkCallbackSupported()) {
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (IllegalArgumentException | SecurityException ignore) {

            }
        } else {
            mAppContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    private static boolean isNetworkCallbackSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    NetworkState getActiveNetworkState() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        // With no active network, connected and notRoaming are both false.
        boolean connected = (activeNetwork != null) && activeNetwork.isConnected();
        boolean validated = isActiveNetworkValidated();
        boolean metered = isActiveNetworkMetered(mConnectivityManager);
        boolean notRoaming = (activeNetwork != null) && !activeNetwork.isRoaming();

        return new NetworkState(connected, validated, metered, notRoaming);
    }

    public static boolean isActiveNetworkMetered(ConnectivityManager connectivityManager) {
        return connectivityManager.isActiveNetworkMetered();
    }

    private boolean isActiveNetworkValidated() {
        // Validation is reported as false before API 23, where getActiveNetwork is not available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        Network network = mConnectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
        return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public void setState(NetworkState newState) {
        synchronized (mLock) {
            // Reference check first, then value equality; e.g. a callback reporting the same four
            // flags again notifies nobody.
            if ((mCurrentState != newState) && ((mCurrentState == null) || !mCurrentState.equals(newState))) {
                mCurrentState = newState;

                // Iterates a copy so a listener that adds or removes listeners from its callback
                // does not disturb the loop.
                List<StateListener<NetworkState>> listeners = new ArrayList<>(mListeners);
                for (StateListener<NetworkState> listener : listeners) {
                    listener.onStateChanged(mCurrentState);
                }
            }
        }
    }

    private class NetworkStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action, so only connectivity broadcasts trigger a rebuild.
            if ((intent != null) && (intent.getAction() != null) && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                setState(getActiveNetworkState());
            }
        }
    }

    private class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            setState(getActiveNetworkState());
        }

        @Override
        public void onLost(Network network) {
            setState(getActiveNetworkState());
        }
    }

    public interface StateListener<T> {
        void onStateChanged(T state);
    }


    public static class NetworkState {
        private final boolean mIsConnected;
        private final boolean mIsValidated;
        private final boolean mIsMetered;
        private final boolean mIsNotRoaming;

        public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
            mIsConnected = isConnected;
            mIsValidated = isValidated;
            mIsMetered = isMetered;
            mIsNotRoaming = isNotRoaming;
        }

        /**
         * Returns true if the device has a network connection, false otherwise.
         *
         * @return true if the device has a network connection, false otherwise.
         */
        public boolean isConnected() {
            return mIsConnected;
        }

        /**
         * Returns true if Android has validated that the network is connected to the internet,
         * false otherwise.
         *
         * @return true if Android has validated that the network is connected to the internet,
         * false otherwise.
         */
        public boolean isValidated() {
            return mIsValidated;
        }

        /**
         * Returns true if the network is metered, false otherwise.
         *
         * @return true if the network is metered, false otherwise.
         */
        public boolean isMetered() {
            return mIsMetered;
        }

        /**
         * Returns true if the device is not roaming, false otherwise.
         *
         * @return true if the device is not roaming, false otherwise.
         */
        public boolean isNotRoaming() {
            return mIsNotRoaming;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof NetworkState)) return false;
            NetworkState that = (NetworkState) o;
            return (mIsConnected == that.mIsConnected
                    && mIsValidated == that.mIsValidated
                    && mIsMetered == that.mIsMetered
                    && mIsNotRoaming == that.mIsNotRoaming);
        }

        @Override
        public int hashCode() {
            // Each flag adds a distinct power of 16, so all 16 flag combinations hash differently;
            // e.g. connected and not roaming gives 1 + 4096 = 4097.
            int result = 0;
            result += mIsConnected ? 1 : 0;
            result += mIsValidated ? 16 : 0;
            result += mIsMetered ? 256 : 0;
            result += mIsNotRoaming ? 4096 : 0;
            return result;
        }

        @Override
        public String toString() {
            return String.format("[ Connected=%b Validated=%b Metered=%b NotRoaming=%b ]", mIsConnected, mIsValidated, mIsMetered, mIsNotRoaming);
        }
    }
}
