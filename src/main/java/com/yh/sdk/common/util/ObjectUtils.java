/*
 * Closes any Closeable without throwing. Null is skipped and an exception from close is swallowed,
 * so a finally block using it cannot replace the method's result with a close error.
 */
package com.yh.sdk.common.util;

import java.io.Closeable;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
