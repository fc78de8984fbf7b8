/*
 * Holds the channel name that GooglePushManager reports when an alias is bound.
 */
package com.yh.sdk.intl.push.constant;

public class ChannelName {
    public static final String FCM = "fcm";
}
