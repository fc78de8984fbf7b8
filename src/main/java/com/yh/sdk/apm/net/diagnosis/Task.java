/*
 * Handle returned when a diagnosis starts; stop is its only operation.
 */
package com.yh.sdk.apm.net.diagnosis;

public interface Task {
    void stop();
}
