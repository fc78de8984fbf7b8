/*
 * Drives the React Native engine through the Unity and SDK entry points under Robolectric and
 * checks what reaches JS and what comes back. The first test starts the engine and checks its
 * bundle, modules and font. It then sends method invocations from Unity and from SDK callers and
 * feeds replies into YHPlatformModule, checking that UNITY- ids reach Unity as JSON and NATIVE-
 * ids reach the Kotlin callback. The second test opens pages as fragments tagged with their
 * request id, routes page callbacks and a permission result, and closes pages with back and from
 * JS. Both tests start from RnTestSupport.startUnityGame and call idle() after engine or page
 * calls, so work posted to the main looper runs before the assertions read its effects.
 */
package com.yh.sdk.rn.core;

import static com.yh.sdk.rn.core.RnTestSupport.idle;
import static com.yh.sdk.rn.core.RnTestSupport.lastJsCall;
import static com.yh.sdk.rn.core.RnTestSupport.lastUnity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.text.ReactFontManager;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.intl.YHPlatform;
import com.yh.sdk.rn.core.container.YHReactFragment;
import com.yh.sdk.rn.core.module.YHNavigateModule;
import com.yh.sdk.rn.core.module.YHPlatformModule;
import com.yh.sdk.rn.core.platform.sdk.RNSdkWrapper;
import com.yh.sdk.rn.core.platform.unity.RNUnityWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Engine, invoking RN methods, RN pages; replies routed by callback id prefix. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeEngineTest {
    /**
     * Native modules the engine must register; each is looked up by name on the live ReactContext.
     */
    private static final String[] MODULES = {"YHAccount", "YHAnalytics", "YHCrypto", "YHLogger",
            "YHNavigate", "YHPlatform", "YHStorage", "YHTranscoderModule", "YHWebSocket"};

    @Test
    public void engineInvokesMethodsAndRoutesReplies() throws Exception {
        // Starts the example game activity and runs Unity init with an empty URL map before the
        // engine exists.
        RnTestSupport.startUnityGame("{}");
        RNUnityWrapper.initRNEngine();
        // Runs the work initEngine posted to the main looper so the current ReactContext can be
        // read.
        idle();
        ReactInstanceManager manager = YHReactNative.getReactNativeHost().getReactInstanceManager();
        ReactContext context = manager.getCurrentReactContext();
        assertNotNull(context);
        assertEquals("assets://index.android.bundle", manager.getJSBundleFile());
        assertEquals("index", manager.getJSMainModuleName());
        for (String name : MODULES) {
            assertNotNull(name, context.getNativeModule(name));
        }
        assertNotNull(ReactFontManager.getInstance().getTypeface("PoetsenOne"));

        UnityWrapper.setLocale("ja_JP");
        // A locale set from Unity is forwarded to JS as a YHSetLocale event on the app event
        // emitter.
        assertArrayEquals(new Object[] {"RCTNativeAppEventEmitter", "emit", "YHSetLocale", "ja_JP"}, lastJsCall("emit"));

        // Unity passes its callback id as a bare string, "7"; the engine prefixes it with UNITY-
        // so replies can be routed back to Unity.
        RNUnityWrapper.invokeRNMethod("Mall", "getGoods", "7", "{\"id\":1}");
        idle();
        // An invocation runs the named app with methodName, requestId and props as run parameters;
        // in lastJsCall's {module, method, args...} layout, index 2 is the app key and index 3 the
        // params.
        Object[] run = lastJsCall("runApplication");
        assertEquals("Mall", run[2]);
        ReadableMap params = (ReadableMap) run[3];
        assertEquals("getGoods", params.getString("methodName"));
        assertEquals("UNITY-7", params.getString("requestId"));
        assertEquals("{\"id\":1}", params.getString("props"));
        YHPlatformModule platform = (YHPlatformModule) context.getNativeModule("YHPlatform");
        // Replying to UNITY-7 strips the prefix and sends callbackId 7 to Unity, with keepAlive
        // false when null is given.
        platform.onInvokeMethodCallback("UNITY-7", "ok", null);
        assertEquals("{\"callbackId\":\"7\",\"keepAlive\":false,\"data\":\"ok\"}", lastUnity("OnInvokeMethodCallback"));

        // SDK callers: keepAlive keeps the callback until a reply without it; other ids are dropped
        List<String> replies = new ArrayList<>();
        // With no props given, the SDK caller's request id is generated and carries the NATIVE-
        // prefix.
        RNSdkWrapper.invokeRNMethod("Mall", "watch", null, data -> {
            replies.add(data);
            return Unit.INSTANCE;
        });
        idle();
        String id = ((ReadableMap) lastJsCall("runApplication")[3]).getString("requestId");
        assertTrue(id, id.startsWith("NATIVE-"));
        // Trace: 'a' with keepAlive true is delivered and the callback kept; 'b' with false is
        // delivered and removes it; 'c' then finds no callback; 'd' uses the id without its
        // prefix, which routes nowhere, so replies end as [a, b].
        platform.onInvokeMethodCallback(id, "a", true);
        platform.onInvokeMethodCallback(id, "b", false);
        platform.onInvokeMethodCallback(id, "c", false);
        platform.onInvokeMethodCallback(id.substring("NATIVE-".length()), "d", false);
        assertEquals(Arrays.asList("a", "b"), replies);

        // Destroying the engine must drop the host's React instance.
        RNUnityWrapper.destroyRNEngine();
        idle();
        assertFalse(YHReactNative.getReactNativeHost().hasInstance());
    }

    @Test
    public void pagesOpenOverTheGameAndCloseWithBack() throws Exception {
        ExampleGameActivity activity = RnTestSupport.startUnityGame("{}");
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Opening a page adds a fragment over the game activity, tagged with the prefixed request
        // id.
        RNUnityWrapper.openRNPage("Mall", "home", "8", "{\"tab\":2}");
        idle();
        assertNotNull(fragments.findFragmentByTag("UNITY-8"));
        Object[] run = lastJsCall("runApplication");
        assertEquals("Mall", run[2]);
        // Pages, unlike invocations, put their data under initialProps and use pageName in place
        // of methodName.
        ReadableMap props = ((ReadableMap) run[3]).getMap("initialProps");
        assertEquals("home", props.getString("pageName"));
        assertEquals("UNITY-8", props.getString("requestId"));
        assertEquals("{\"tab\":2}", props.getString("props"));

        List<String> pageReplies = new ArrayList<>();
        RNSdkWrapper.openRNPage("Mall", "detail", null, data -> {
            pageReplies.add(data);
            return Unit.INSTANCE;
        });
        idle();
        List<Fragment> open = fragments.getFragments();
        // The SDK page was added last, so the last fragment's tag is its generated NATIVE- id.
        String nativeId = open.get(open.size() - 1).getTag();
        ReactContext context = YHReactNative.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        YHPlatformModule platform = (YHPlatformModule) context.getNativeModule("YHPlatform");
        platform.onOpenPageCallback(nativeId, "shown");
        // Page callbacks to Unity carry only callbackId and data, with no keepAlive field.
        platform.onOpenPageCallback("UNITY-8", "x");
        assertEquals("{\"callbackId\":\"8\",\"data\":\"x\"}", lastUnity("OnOpenPageCallback"));

        // a permission JS asks for through the page comes back to its listener
        int[] granted = {0};
        ((YHReactFragment) fragments.findFragmentByTag(nativeId)).requestPermissions(
                new String[] {Manifest.permission.CAMERA}, 3, (code, permissions, results) -> {
                    granted[0] = code;
                    return true;
                });
        // The fragment's request goes through the activity, so the result is fed back via the
        // activity's onRequestPermissionsResult with the recorded request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The listener receives the page's own request code 3, whatever code the activity used.
        assertEquals(3, granted[0]);

        // back closes the top page (its root view unmounts and releases the id), then the page below
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is handled by the activity and removes only the SDK page on top.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNull(fragments.findFragmentByTag(nativeId));
        // A reply for a closed page is ignored, so pageReplies still holds only "shown".
        platform.onOpenPageCallback(nativeId, "late");
        assertEquals(Collections.singletonList("shown"), pageReplies);
        // YHPlatform.onKeyDown closes the Unity page and reports its bare id through
        // OnRemoveRNCallback; once no page is left it returns false, leaving back to the game.
        assertTrue(YHPlatform.onKeyDown(activity, KeyEvent.KEYCODE_BACK, back));
        assertNull(fragments.findFragmentByTag("UNITY-8"));
        assertEquals("8", lastUnity("OnRemoveRNCallback"));
        assertFalse(YHPlatform.onKeyDown(activity, KeyEvent.KEYCODE_BACK, back));

        // JS closes its own page
        RNUnityWrapper.openRNPage("Mall", "home", "9", null);
        idle();
        ((YHNavigateModule) context.getNativeModule("YHNavigate")).exitApp("UNITY-9");
        idle();
        assertNull(fragments.findFragmentByTag("UNITY-9"));
        assertEquals("9", lastUnity("OnRemoveRNCallback"));
    }
}
