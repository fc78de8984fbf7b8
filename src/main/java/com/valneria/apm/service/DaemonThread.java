package com.valneria.apm.service;

import android.content.Context;
import android.os.Process;

import com.valneria.apm.utils.Logger;

/** Started by DaemonService.onCreate: reports, once, that the daemon service is up in this process. */
class DaemonThread extends Thread {
    private final Context context;
    private final DaemonService service;

    DaemonThread(Context context, DaemonService service) {
        super("apm-daemon");
        setDaemon(true);
        this.context = context;
        this.service = service;
    }

    @Override
    public void run() {
        Logger.info("DaemonThread -> " + context.getPackageName() + " pid " + Process.myPid()
                + ", " + service.getClass().getSimpleName());
    }
}
