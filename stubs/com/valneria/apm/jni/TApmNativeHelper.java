// Stand-in for the APM native library bridge (libtapm's JNI entry points): no native code runs;
// each post is recorded as "method arg1 arg2 ..." for tests to read.
package com.valneria.apm.jni;

import java.util.ArrayList;
import java.util.List;

public final class TApmNativeHelper {
    private static final List<String> RECORDS = new ArrayList<>();

    public static synchronized void postBatteryInfo(int type, int a, int b, int c, int d, int e, int f, int g) {
        RECORDS.add("postBatteryInfo " + type + " " + a + " " + b + " " + c + " " + d + " " + e + " " + f + " " + g);
    }

    public static synchronized void postNetworkState(int type, boolean connected) {
        RECORDS.add("postNetworkState " + type + " " + connected);
    }

    public static synchronized List<String> records() {
        return new ArrayList<>(RECORDS);
    }

    public static synchronized void clear() {
        RECORDS.clear();
    }
}
