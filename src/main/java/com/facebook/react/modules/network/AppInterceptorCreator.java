/*
 * Supplies an OkHttp Interceptor on demand through a single factory method.
 */
package com.facebook.react.modules.network;

import okhttp3.Interceptor;

public interface AppInterceptorCreator {
    Interceptor create();
}
