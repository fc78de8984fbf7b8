// Stand-in for the Adjust SDK's Google ad id callback (attribution service).
package com.adjust.sdk;

public interface OnGoogleAdIdReadListener {
    void onGoogleAdIdRead(String googleAdId);
}
