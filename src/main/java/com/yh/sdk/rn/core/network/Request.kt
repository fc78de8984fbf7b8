/*
 * Reads request bodies into bytes for logging and signing: a URI body gets one read of up to 1024
 * bytes and is then closed, and other bodies are written fully.
 */
package com.yh.sdk.rn.core.network

import com.facebook.react.modules.network.UriRequestBody
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.Buffer

internal fun UriRequestBody?.readBody(): ByteArray? {
    this ?: return null
    val source = this.source ?: return null
    val buffer = Buffer()
    source.read(buffer, 1024)
    Util.closeQuietly(source);
    return buffer.readByteArray();
}

internal fun RequestBody?.readBody(): ByteArray {
    val buffer = Buffer()
    this?.writeTo(buffer)
    return buffer.readByteArray()
}
