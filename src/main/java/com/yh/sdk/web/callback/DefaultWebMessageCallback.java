/*
 * No-op web message listener, GeneralCallbackManager's default until replaced.
 */
package com.yh.sdk.web.callback;

public class DefaultWebMessageCallback implements WebMessageCallback {
    @Override
    public void onReceiveWebMessage(String message) {

    }
}
