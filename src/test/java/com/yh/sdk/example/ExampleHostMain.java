package com.yh.sdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.core.YHSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs the example host under Robolectric and prints the started SDK's state (README's start
 * command).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostMain {
    @Test
    public void run() throws Exception {
        SdkTestHost.start("{}");
        shadowOf(getMainLooper()).idle();
        YHSDK sdk = YHSDK.sharedInstance();
        System.out.println("== example host: SDK started ==");
        System.out.println("appId=" + sdk.getAppId() + " locale=" + sdk.getLocale()
                + " lang=" + sdk.getLang() + " region=" + sdk.getRegion());
        // The plugin manager is internal to the SDK: read each plugin through it by reflection.
        Field field = YHSDK.class.getSuperclass().getDeclaredField("mPluginManager");
        field.setAccessible(true);
        Object pluginManager = field.get(sdk);
        Method getPlugin = pluginManager.getClass().getMethod("getPlugin", PluginType.class);
        getPlugin.setAccessible(true);
        for (PluginType type : PluginType.values()) {
            if (type != PluginType.FREE) {
                Object plugin = getPlugin.invoke(pluginManager, type);
                System.out.println(type + " -> " + plugin.getClass().getName());
            }
        }
    }
}
