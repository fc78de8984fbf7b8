/*
 * No-op header filter listener, GeneralCallbackManager's default until replaced.
 */
package com.yh.sdk.web.callback;

public class DefaultFilterHeaderCallback implements FilterHeaderCallback {
    @Override
    public void onFilterHeaderFinished(String url) {

    }
}
