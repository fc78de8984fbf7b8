// Stand-in for React Native's AppRegistry JS module (calls are recorded by ReactContext).
package com.facebook.react.modules.appregistry;

import com.facebook.react.bridge.WritableMap;

public interface AppRegistry {
    void runApplication(String appKey, WritableMap appParameters);
}
