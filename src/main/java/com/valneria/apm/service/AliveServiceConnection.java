package com.valneria.apm.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.valneria.apm.utils.Logger2;

/**
 * Connection shared by both alive-monitor binds. DaemonService's binder is kept as an
 * IMonitorService that calls through transactions 1 and 2 (the calling side of MonitorStub);
 * ResidentService's plain binder is only logged.
 */
class AliveServiceConnection implements ServiceConnection {
    private static final String DESCRIPTOR = "com.valneria.apm.service.IMonitorService";

    final ProcessAliveMonitor monitor;
    volatile IMonitorService service;

    AliveServiceConnection(ProcessAliveMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger2.info("alive service connected: " + name);
        try {
            if (binder != null && DESCRIPTOR.equals(binder.getInterfaceDescriptor())) {
                service = new Proxy(binder);
                Logger2.debug("daemon alive: " + service.getRandomInt());
            }
        } catch (Exception e) {
            Logger2.error("alive service error: " + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger2.warn("alive service disconnected: " + name);
        if (name != null && DaemonService.class.getName().equals(name.getClassName())) {
            service = null;
        }
    }

    private static final class Proxy implements IMonitorService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public void reportMetrics(int code, long extId, boolean success, float value, double cost, String extInfo) {
            Parcel data = Parcel.obtain(), reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(code);
                data.writeLong(extId);
                data.writeInt(success ? 1 : 0);
                data.writeFloat(value);
                data.writeDouble(cost);
                data.writeString(extInfo);
                remote.transact(1, data, reply, 0);
                reply.readException();
            } catch (RemoteException e) {
                Logger2.error("reportMetrics failed: " + e.getMessage());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public int getRandomInt() {
            Parcel data = Parcel.obtain(), reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } catch (RemoteException e) {
                Logger2.error("getRandomInt failed: " + e.getMessage());
                return 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
