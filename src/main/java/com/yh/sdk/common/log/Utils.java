package com.yh.sdk.common.log;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Package-private helpers for the log package; the private constructor prevents instances.
 */
final class Utils {

    private Utils() {
        // hidden constructor
    }

    static boolean isEmpty(CharSequence a) {
        return a == null || 0 == a.length();
    }

    /**
     * Returns true if a and b are equal, including if they are both null. <p> *Note:* Does not
     * throw NullPointerException, unlike a.equals(b).
     *
     * @param a first object (maybe {@code null})
     * @param b second object (maybe {@code null})
     * @return {@code true} if a and b are equal; {@code false} otherwise.
     */
    static boolean equals(CharSequence a, CharSequence b) {
        // The same reference is equal, which covers both being null.
        if (a == b) return true;
        if (a != null && b != null) {
            int length;
            if ((length = a.length()) == b.length()) {
                // Strings use String.equals; other CharSequences compare char by char, e.g. a
                // StringBuilder holding "ab" equals "ab".
                if (a instanceof String && b instanceof String) {
                    return a.equals(b);
                } else {
                    for (int i = 0; i < length; i++) {
                        if (a.charAt(i) != b.charAt(i)) return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a null map or when building the JSON throws. Values go through
     * JSONObject.wrap; putOpt skips entries with a null key.
     */
    public static String toJSONString(Map<String, Object> value) {
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : value.entrySet()) {
                json.putOpt(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws NullPointerException for null, otherwise returns the same value so it can be used
     * inline.
     */
    static <T> T checkNotNull(T value) {
        Objects.requireNonNull(value);
        return value;
    }
}
