/*
 * Runs a Watcher callback repeatedly on a java.util.Timer background thread. The delay before the
 * first tick and the gap between ticks are both the interval, in seconds. Each setWatcher call
 * adds another task to the same Timer, so two calls give two tick streams.
 */
package com.yh.sdk.intl.analytics.adapter;

import java.util.Timer;
import java.util.TimerTask;

public class TimerAdapter {

    private final int mInterval;

    private final Timer mTimer;

    public void setWatcher(final Watcher watcher) {
        // will not throw an exception
        try {
            startTick(watcher);
        } catch (Throwable ignored) {
            // ignored
        }
    }

    private void startTick(final Watcher watcher) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (watcher == null) {
                    return;
                }
                watcher.onTick();
            }
        };
        // An interval of 5 gives a first tick after 5000 ms and then one every 5000 ms. An
        // interval of zero or below makes schedule throw IllegalArgumentException, which
        // setWatcher swallows, so nothing ticks.
        mTimer.schedule(task, mInterval * 1000L, mInterval * 1000L);
    }

    public TimerAdapter(int interval) {
        mInterval = interval;
        mTimer = new Timer();
    }

    public interface Watcher {
        void onTick();
    }

}
