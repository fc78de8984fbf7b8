package com.valneria.apm.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valneria.apm.utils.Logger;

/** Connection shared by both alive-monitor binds; it only logs each connect and disconnect. */
class AliveServiceConnection implements ServiceConnection {
    AliveServiceConnection(ProcessAliveMonitor monitor) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.info("alive service connected: " + name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.warn("alive service disconnected: " + name);
    }
}
