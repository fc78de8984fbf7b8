package com.yh.sdk.apm.net.diagnosis;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers shared by the diagnoses.
 */
public final class Utils {
    private static final ExecutorService BACK = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "yh-apm-net");
        t.setDaemon(true);
        return t;
    });

    private Utils() {
    }

    /**
     * Runs the task on a background thread.
     */
    public static void runInBack(Runnable task) {
        BACK.execute(task);
    }

    /**
     * Resolves host to its first address in text form (an IP literal is returned as given).
     */
    public static String getIp(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }
}
