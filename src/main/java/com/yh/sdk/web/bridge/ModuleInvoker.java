/*
 * Contract for a bridge module: a name used for routing and a handler for calls.
 */
package com.yh.sdk.web.bridge;

public interface ModuleInvoker {

    String getModuleName();

    /**
     * js调用native方法
     *
     * @param invokeMessage
     */
    void invokeMethod(InvokeMessage invokeMessage);
}
