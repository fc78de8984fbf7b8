/*
 * Registers a StatusReceiver on the application context for battery-change and connectivity
 * broadcasts, and lets the Lifecycle callbacks gate it. pause and resume only flip the enabled
 * flag that the receiver reads, so broadcasts keep arriving while paused but are only logged.
 * onDestroy unregisters. Unregistering has no effect until register has run, and after an
 * unregister a new register builds a fresh receiver.
 */
package com.valneria.apm.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valneria.apm.apm.Lifecycle;
import com.valneria.apm.utils.Logger;

public class StatusMonitor implements Lifecycle {

    private volatile boolean registered = false;
    /**
     * Package-visible so that StatusReceiver can read it on every broadcast; it stays true until
     * pause is called.
     */
    volatile boolean enabled = true;
    /**
     * Kept so that unregister uses the same context the receiver was registered on.
     */
    private Context appContext = null;
    private BroadcastReceiver receiver = new StatusReceiver(this);

    @Override
    public void pause() {
        enabled = false;
    }

    public void register(Context context) {
        if(context == null)
            return;
        try {
            // A second register while already registered only logs an error, so the receiver is
            // never added twice.
            if (!registered) {
                if (receiver == null)
                    receiver = new StatusReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                // battery
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                //network type changed
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // The application context is registered instead of the caller's context, so the
                // registration is not bound to a shorter-lived component.
                Context appContext = context.getApplicationContext();
                this.appContext = appContext;

                if (appContext != null) {
                    // Battery change is a sticky broadcast, so the receiver gets the current
                    // battery state right after registering.
                    appContext.registerReceiver(receiver, intentFilter);
                }
                registered = true;
                Logger.info("register receiver");
            } else {
                Logger.error("receiver already registered");
            }
        } catch (Exception e) {
            Logger.error("Register status receiver failed: " + e.getMessage());
        }
    }


    @Override
    public void resume() {
        enabled = true;
    }

    /**
     * After a successful unregister the receiver field is nulled, so any later call returns at
     * once until register runs again.
     */
    public void unregister() {
        if (appContext == null || receiver == null) {
            return;
        }
        try {
            if (registered) {
                appContext.unregisterReceiver(receiver);
                registered = false;
                receiver = null;
            }
        } catch (Exception e) {
            Logger.error("unregister error: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        unregister();
    }
}
