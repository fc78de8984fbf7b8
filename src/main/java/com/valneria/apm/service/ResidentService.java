/*
 * Bound service that starts one ResidentThread on its first bind and returns an empty local
 * binder. The static started flag limits the thread to one start per process, even if the service
 * is destroyed and bound again later. Start commands are not redelivered, and onUnbind returns
 * false, so onRebind is not requested.
 */
package com.valneria.apm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valneria.apm.utils.Logger;

import java.util.Random;

public class ResidentService extends Service {

    private LocalBinder binder = new LocalBinder();
    private final Random random = new Random();

    /**
     * Has no methods; it only gives bind callers a non-null binder.
     */
    public class LocalBinder extends Binder {
    }

    static boolean started = false;

    public ResidentService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("ResidentService -> onBind, Thread: " + Thread.currentThread().getName());
        // onBind runs on the main thread, so no other bind can interleave between this check and
        // the set.
        if(!started) {
            started = true;
            ResidentThread starter = new ResidentThread(this,this);
            starter.start();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.info("ResidentService -> onCreate, Thread: " + Thread.currentThread().getName());
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.warn("ResidentService onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.warn("ResidentService onUnbind");
        return false;
    }
}
