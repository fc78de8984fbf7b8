// Stand-in for the Adjust SDK's LogLevel (attribution service).
package com.adjust.sdk;

public enum LogLevel {
    WARN
}
