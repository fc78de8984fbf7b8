/*
 * Creates an instance from a class name via its no-argument constructor; the result is cast
 * unchecked.
 */
package com.yh.sdk.common.util;

public class ReflectUtils {

    public static <T> T newInstance(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Class<?> clazz = Class.forName(className);
        return (T) clazz.newInstance();
    }
}
