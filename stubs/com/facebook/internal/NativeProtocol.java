// Stand-in for the Facebook SDK's NativeProtocol: the platform-activity intent action and the
// NativeAppInfo of a Facebook app. There is no Facebook app here: the protocol versions an app
// reports are those a test set with setAvailableVersions (none by default).
package com.facebook.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public final class NativeProtocol {

    public static final String INTENT_ACTION_PLATFORM_ACTIVITY = "com.facebook.platform.PLATFORM_ACTIVITY";

    private static final Map<String, TreeSet<Integer>> sReportedVersions = new HashMap<>();

    /** Test hook: the protocol versions the app {@code packageName} reports. */
    public static synchronized void setAvailableVersions(String packageName, TreeSet<Integer> versions) {
        sReportedVersions.put(packageName, versions);
    }

    private static synchronized TreeSet<Integer> reportedVersions(String packageName) {
        TreeSet<Integer> versions = sReportedVersions.get(packageName);
        return versions == null ? new TreeSet<>() : new TreeSet<>(versions);
    }

    public abstract static class NativeAppInfo {

        private volatile TreeSet<Integer> mAvailableVersions;

        public abstract String getPackage();

        public abstract String getLoginActivity();

        /** Asks the app again for its versions when forced or not yet asked. */
        public void fetchAvailableVersions(boolean force) {
            if (force || mAvailableVersions == null) {
                mAvailableVersions = reportedVersions(getPackage());
            }
        }

        /** The versions the app reports now. */
        public TreeSet<Integer> getAvailableVersions() {
            fetchAvailableVersions(true);
            return mAvailableVersions;
        }
    }
}
