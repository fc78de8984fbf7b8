/*
 * Registers nine native modules with React Native. Each call to createNativeModules builds a fresh
 * instance of every module around the given context.
 */
package com.yh.sdk.rn.core

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.yh.sdk.rn.core.module.YHAccountModule
import com.yh.sdk.rn.core.module.YHAnalyticsModule
import com.yh.sdk.rn.core.module.YHCryptoModule
import com.yh.sdk.rn.core.module.YHLoggerModule
import com.yh.sdk.rn.core.module.YHNavigateModule
import com.yh.sdk.rn.core.module.YHPlatformModule
import com.yh.sdk.rn.core.module.YHStorageModule
import com.yh.sdk.rn.core.module.YHTranscoderModule
import com.yh.sdk.rn.core.module.YHWebSocketModule

/**
 * The SDK's native modules, handed to React Native through PackageList (autolinking).
 */
class YHReactPackage : ReactPackage {
    /**
     * Every module gets the same application context. A module left out of this list is not
     * registered through this package, so adding a module means adding an entry here.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        YHAccountModule(reactContext),
        YHAnalyticsModule(reactContext),
        YHCryptoModule(reactContext),
        YHLoggerModule(reactContext),
        YHNavigateModule(reactContext),
        YHPlatformModule(reactContext),
        YHStorageModule(reactContext),
        YHTranscoderModule(reactContext),
        YHWebSocketModule(reactContext)
    )
}
