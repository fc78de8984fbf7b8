package com.yh.sdk.common.log;

import android.util.Log;

/**
 * Log strategy that prints logs to Logcat.
 */
public class LogcatLogStrategy implements LogStrategy {
    static final String DEFAULT_TAG = "NO_TAG";

    @Override
    public void log(int level, String tag, String content) {
        // A null tag is printed as NO_TAG; content is passed through unchanged.
        Log.println(level, tag == null ? DEFAULT_TAG : tag, content);
    }
}
