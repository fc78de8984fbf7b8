package com.yh.sdk.common.log;

import java.util.Map;

/**
 * Adapter that decides whether a log is printed and how it is output. Exceptions thrown here are
 * caught by the caller and only printed.
 */
public interface LogAdapter {

    /**
     * When called from LoggerPrinter, tag is "originator|endpoint"; returning false skips log()
     * for this adapter only.
     */
    boolean isLoggable(int level, String tag);

    /**
     * @param level       Level of the log, usually Log.DEBUG, Log.INFO etc.
     * @param methodCount Method stack offset, usually 0
     * @param endpoint    Tag of the logger
     * @param staticPle   Key or header of the log
     * @param content     Contents of the log, may be null
     * @param extra       Extension attributes of the logger, may be null
     */
    void log(int level, int methodCount, String endpoint, String staticPle, String content, Map<String, String> extra);
}
