/*
 * Holds shared strings: the event table name, the column names that serve both as SQLite columns
 * in the cache and as JSON keys in OldEvent, the default source type, and SP_NAME.
 */
package com.yh.sdk.intl.analytics.constant;

public class Constants {

    /**
     * A private constructor, so the class is never instantiated and only its static constants are
     * used.
     */
    private Constants() {}

    public static final String SP_NAME = "analytics_sdk.cache";

    public static final String LOG_ID = "log_id";
    public static final String CLIENT_SESSION = "client_session";
    public static final String EVENT = "event";
    public static final String SOURCE_TYPE = "source_type";
    public static final String LOG_TIME = "log_time";
    public static final String ATTRIBUTES = "attributes";

    public static final String DEFAULT_SOURCE_TYPE = "client";

    public static final String EVENT_TABLE_NAME = "event1";
}
