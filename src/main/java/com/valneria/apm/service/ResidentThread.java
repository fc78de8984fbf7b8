package com.valneria.apm.service;

import android.content.Context;
import android.os.Process;

import com.valneria.apm.utils.Logger;

/** Started by ResidentService.onBind: reports, once, that the resident service is up in this process. */
class ResidentThread extends Thread {
    private final Context context;
    private final ResidentService service;

    ResidentThread(Context context, ResidentService service) {
        super("apm-resident");
        setDaemon(true);
        this.context = context;
        this.service = service;
    }

    @Override
    public void run() {
        Logger.info("ResidentThread -> " + context.getPackageName() + " pid " + Process.myPid()
                + ", " + service.getClass().getSimpleName());
    }
}
