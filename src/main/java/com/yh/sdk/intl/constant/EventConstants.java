/*
 * Holds the event name string for an application crash.
 */
package com.yh.sdk.intl.constant;

public class EventConstants {
    /**
     * 产生crash的事件名
     */
    public static final String APP_CRASH = "app_crash";
}
