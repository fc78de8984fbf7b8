/*
 * Binds the app to DaemonService and ResidentService when the strategy enables the
 * PROCESS_ALIVE_MONITOR feature. Both binds share one AliveServiceConnection, and BIND_AUTO_CREATE
 * creates each service if it is not already running. With the feature off, it only logs a warning
 * and binds nothing.
 */
package com.valneria.apm.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.utils.Logger;

public class ProcessAliveMonitor {

    private ServiceConnection connection = new AliveServiceConnection(this);

    public void startProcessAliveMonitor(Context ctx, APMCCStrategy config) {
        Logger.info("process alive monitor msg");
        boolean configEnabled = config.isFeatureEnabled("PROCESS_ALIVE_MONITOR");

        if (!configEnabled) {
            Logger.warn("disabled process alive monitor");
            return;
        }
        Logger.error("process alive monitor enabled");

        Logger.verbose("enabled process alive monitor");
        Intent daemonIntent = new Intent(ctx,  DaemonService.class);
        // BIND_IMPORTANT asks the system to rank the service's process as high as the bound
        // client's process.
        ctx.bindService(daemonIntent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);

        Intent residentIntent = new Intent(ctx,  ResidentService.class);
        ctx.bindService(residentIntent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);

        Logger.verbose("end process alive monitor init");
    }

}
