/*
 * Bound service whose binder is a MonitorServiceImpl wrapping this service, and which starts a
 * DaemonThread when it is created. The random field is shared with that binder, which answers
 * transaction 2 with the next int it draws. Start commands return START_NOT_STICKY, and onUnbind
 * returns false, so onRebind is never requested for later binds.
 */
package com.valneria.apm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valneria.apm.utils.Logger;

import java.util.Random;

public class DaemonService extends Service {

    IMonitorService.MonitorStub binder = new MonitorServiceImpl(this);
    final Random random = new Random();


    public DaemonService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("DaemonService -> onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.info("DaemonService -> onCreate, Thread: " + Thread.currentThread().getName());
        super.onCreate();
        DaemonThread starter =new DaemonThread(this, this);
        starter.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.info("DaemonService -> onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("DaemonService -> onUnbind");
        return false;
    }


}
