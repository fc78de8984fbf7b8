package com.valneria.apm.apm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.hawk.bridge.Pair;

public final class NetworkHelper {
    /**
     * (ConnectivityManager network type, connected) of the active network; (-1, false) when there
     * is none or it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static Pair<Integer, Boolean> getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null) {
                return new Pair<>(info.getType(), info.isConnected());
            }
        } catch (Exception e) {
            // no permission or no service: reported as no network
        }
        return new Pair<>(-1, false);
    }
}
