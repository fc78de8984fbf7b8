/*
 * Binder interface with a hand-written stub that unmarshals two transaction codes and dispatches
 * them to the implementation. Code 1 carries a metrics record and returns only a no-exception
 * marker. Code 2 takes no arguments and returns an int. A proxy must write the interface token
 * first and then the arguments in exactly the order the stub reads them.
 */
package com.valneria.apm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMonitorService extends IInterface {

    void reportMetrics(int code, long extId, boolean success, float value, double cost, String extInfo);

    int getRandomInt();

    abstract class MonitorStub extends Binder implements IMonitorService {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valneria.apm.service.IMonitorService");
                    return true;
                // Arguments are read in declaration order, and the boolean travels as an int, so 1
                // gives true and 0 gives false; any change in the order corrupts every value read
                // after it.
                case 1: {
                    data.enforceInterface("com.valneria.apm.service.IMonitorService");
                    int metricCode;
                    metricCode = data.readInt();
                    long extId = data.readLong();
                    boolean success;
                    success = data.readInt() != 0;
                    float value = data.readFloat();
                    double cost = data.readDouble();
                    String extInfo = data.readString();
                    reportMetrics(metricCode, extId, success, value, cost, extInfo);
                    reply.writeNoException();
                    return true;
                }
                // The exception marker is written before the int, so a caller must read it first.
                case 2:
                    data.enforceInterface("com.valneria.apm.service.IMonitorService");
                    int ret = getRandomInt();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public MonitorStub() {
            // Registering itself as the local interface lets in-process callers get this object
            // directly from queryLocalInterface instead of going through transactions.
            attachInterface(this, "com.valneria.apm.service.IMonitorService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
