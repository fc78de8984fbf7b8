// Stand-in for React Native's OkHttpClientProvider: the OkHttp client RN's networking (fetch,
// XMLHttpRequest) sends requests with, built by the app's factory when one is set.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    private static OkHttpClient sClient;
    private static OkHttpClientFactory sFactory;

    public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
        sFactory = factory;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = sFactory != null ? sFactory.createNewNetworkModuleClient() : createClientBuilder().build();
        }
        return sClient;
    }

    public static OkHttpClient.Builder createClientBuilder() {
        return new OkHttpClient.Builder();
    }
}
