// Stand-in for React Native's DeviceEventManagerModule; only its device event emitter JS module
// (calls are recorded by ReactContext).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
