package com.yh.sdk.common.log;

/**
 * Log strategy which formats and writes logs
 */
public interface FormatStrategy {
    /**
     * Formats and writes a log entry
     *
     * @param level    Level of this log
     * @param endpoint Displays as the tag of the log
     * @param content  log message
     * @param extra    Extra attributes of the log
     */
    void log(int level, String endpoint, String content, String extra);
}
