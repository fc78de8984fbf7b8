/*
 * Links stream events to a semaphore. Once enable has been called, each event releases one permit,
 * which lets a thread waiting on acquire proceed. Before that, events are only logged.
 */
package com.tencent.hawk.d;

import android.os.Build;
import android.os.Process;

import com.tencent.hawk.bridge.LogUtil;
import com.tencent.hawk.bridge.StreamEventListener;

import java.util.concurrent.Semaphore;

public class StreamEventSignal implements StreamEventListener {
    /**
     * Volatile so that a call to enable on one thread is seen by the thread that delivers events.
     */
    private volatile boolean enabled = false;

    private Semaphore semaphore;

    public StreamEventSignal(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    /**
     * Returns the process start time in milliseconds on the elapsed-realtime clock.
     */
    public static long getStartUpTime() {
        long startUpTime = 0L;
        try {
            // Only above API level 24 (N), so level 24 and below, or any exception, yields 0.
            if (DeviceInfo.sdkVersion > Build.VERSION_CODES.N)
                startUpTime = Process.getStartElapsedRealtime();
        } catch (Exception e) {
            LogUtil.logError("get startUpTime error: " + e.getMessage());
        }
        return startUpTime;
    }

    @Override
    public void onStreamEvent() {
        if (this.enabled) {
            if (this.semaphore != null)
                this.semaphore.release();
        } else {
            LogUtil.logDebug("StreamEvent function not enabled");
        }
    }

    @Override
    public void onStreamStop() {
    }

    public void enable() {
        this.enabled = true;
    }
}
