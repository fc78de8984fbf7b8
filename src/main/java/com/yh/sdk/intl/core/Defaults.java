/*
 * Returns a boxed zero for a primitive class and null for any other class. That includes wrapper
 * classes such as Integer.class, and void.class.
 */
package com.yh.sdk.intl.core;

/**
 * The zero value of a type: 0, false or '\0' for primitives, null for everything else.
 */
final class Defaults {
    private Defaults() {
    }

    static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        // Each branch above compares by identity against a primitive Class, so reference types,
        // wrappers and void all end here.
        return null;
    }
}
