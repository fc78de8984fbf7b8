package com.yh.sdk.common.log;

/**
 * Log strategy which writes logs with a level, a tag and content
 */
public interface LogStrategy {

    /**
     * Level is an android.util.Log priority; LogcatLogStrategy prints a null endpoint as NO_TAG.
     */
    void log(int level, String endpoint, String content);
}
