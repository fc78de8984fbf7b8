/*
 * Gives JavaScript random values through the YHCrypto bridge module: a UUID string, and Base64
 * text of random bytes in both promise-based and blocking synchronous forms. No state is kept, and
 * each call creates its own SecureRandom.
 */
package com.yh.sdk.rn.core.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.yh.sdk.common.util.CipherUtils
import com.yh.sdk.rn.core.utils.RNCoreLogUtils
import java.security.SecureRandom
import java.util.UUID

@ReactModule(name = YHCryptoModule.NAME)
internal class YHCryptoModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun randomUUID(promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("randomUUID")
        // UUID.randomUUID yields a random version 4 UUID in its 36-character hyphenated form.
        promise.resolve(UUID.randomUUID().toString())
    }

    @ReactMethod
    fun getRandomBase64Value(byteLength: Int, promise: Promise) {
        RNCoreLogUtils.rnInvokeDebug("getRandomBase64Value")
        // byteLength counts raw bytes, not output characters; with standard Base64, 16 bytes
        // encode to 24 characters.
        val bytes = ByteArray(byteLength)
        SecureRandom().nextBytes(bytes)
        promise.resolve(CipherUtils.base64Encode(bytes))
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getRandomBase64ValueSync(byteLength: Int): String {
        RNCoreLogUtils.rnInvokeDebug("getRandomBase64ValueSync")
        val bytes = ByteArray(byteLength)
        SecureRandom().nextBytes(bytes)
        return CipherUtils.base64Encode(bytes)
    }

    companion object {
        const val NAME = "YHCrypto"
    }
}
