/*
 * Starts the SDK through the example host with an empty URL map, then checks what the singleton
 * reports. The app id, key and locale must match what it was given. Every plugin type except FREE
 * must resolve to a class outside PluginManager. A later init call must leave the first options in
 * place.
 */
package com.yh.sdk.intl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.YHPlatform;
import com.yh.sdk.intl.analytics.AnalyticsManagerProvider;
import com.yh.sdk.intl.bean.InitOptions;
import com.yh.sdk.intl.constant.PluginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void exampleHostStartsSdkAndLoadsPluginsFromAssets() {
        // The argument is an empty URL map, and the app id, key and en_US locale asserted below
        // come from the example host. The locale splits into lang "en" and region "US".
        SdkTestHost.start("{}");
        YHSDK sdk = YHSDK.sharedInstance();
        assertEquals(ExampleGameActivity.APP_ID, sdk.getAppId());
        assertEquals(ExampleGameActivity.APP_KEY, sdk.getAppKey());
        assertEquals("en_US", sdk.getLocale());
        assertEquals("en", sdk.getLang());
        assertEquals("US", sdk.getRegion());
        // analytics-plugin.json names the core's analytics plugin
        assertTrue(sdk.getManager(PluginType.ANALYTICS) instanceof AnalyticsManagerProvider);
        // every asset names a plugin class that loads: none fell back to the no-op adapter
        for (PluginType type : PluginType.values()) {
            // FREE is skipped. Any other plugin whose class name begins with PluginManager's own
            // name, such as one of its nested classes, counts as the fallback.
            if (type != PluginType.FREE) {
                String name = PluginManager.getInstance().getPlugin(type).getClass().getName();
                assertFalse(type + " fell back to " + name, name.startsWith(PluginManager.class.getName()));
            }
        }

        // a second init is ignored: the first options stay
        YHPlatform.init(new InitOptions.Builder().appId("other").appKey("b3RoZXI=").locale("fr_FR").urlsJson("{}").build());
        // Both the app id and the locale must still be the first ones, so the second init does not
        // overwrite an SDK that is already started.
        assertEquals(ExampleGameActivity.APP_ID, sdk.getAppId());
        assertEquals("en_US", sdk.getLocale());
    }
}
