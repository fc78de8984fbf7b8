// Stand-in for React Native's PackagerConnectionSettings: the Metro host apps may set (read by
// reflection); nothing connects to it here.
package com.facebook.react.packagerconnection;

public class PackagerConnectionSettings {
    private static String debugServerHost;
}
