/*
 * Single-method callback that receives one value and returns nothing.
 */
package com.yh.sdk.common.callback;

public interface Consumer<T> {
    void accept(T t);
}
