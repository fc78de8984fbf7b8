package com.yh.sdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.core.YHSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example host under Robolectric and prints the started SDK's state (README's start
 * command).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostMain {
    @Test
    public void run() {
        SdkTestHost.start("{}");
        shadowOf(getMainLooper()).idle();
        YHSDK sdk = YHSDK.sharedInstance();
        System.out.println("== example host: SDK started ==");
        System.out.println("appId=" + sdk.getAppId() + " locale=" + sdk.getLocale()
                + " lang=" + sdk.getLang() + " region=" + sdk.getRegion());
        for (PluginType type : PluginType.values()) {
            if (type != PluginType.FREE) {
                Object manager = sdk.getManager(type);
                System.out.println(type + " -> " + (manager == null ? "no-op adapter" : manager.getClass().getName()));
            }
        }
    }
}
