package com.valneria.apm.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valneria.apm.utils.Logger2;

/** Connection shared by both alive-monitor binds; it only logs each connect and disconnect. */
class AliveServiceConnection implements ServiceConnection {
    AliveServiceConnection(ProcessAliveMonitor monitor) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger2.info("alive service connected: " + name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger2.warn("alive service disconnected: " + name);
    }
}
