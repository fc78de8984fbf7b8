// Stand-in for React Native's RCTNativeAppEventEmitter JS module (calls are recorded by ReactContext).
package com.facebook.react.modules.core;

public interface RCTNativeAppEventEmitter {
    void emit(String eventName, Object data);
}
