/*
 * Drives the SDK's pages and shared helpers through Robolectric after starting the SDK with an
 * empty URL map. The first test opens the privacy page and checks loading, progress, in-page links
 * and the back and close buttons. It then sends dev deep links to DevSchemeActivity and checks the
 * log level, WebView debugging and the relaunch of the game. The second test covers network state
 * listening, moving preference entries between stores, click throttling and the OAID failure path.
 * A custom WebView shadow records the debugging switch in a static flag, which the test resets
 * between links.
 */
package com.yh.sdk.intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.yh.sdk.common.adapter.OaidAdapter;
import com.yh.sdk.common.binding.ViewBinding;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.util.NetworkStateTracker;
import com.yh.sdk.common.util.SharedPreferencesMigration;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.activity.UserAgreementActivity;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.dev.DevSchemeActivity;
import com.yh.sdk.intl.log.BaseLogAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The privacy page, the dev scheme and the common helpers the core's callers use directly. */
@RunWith(RobolectricTestRunner.class)
public class CorePagesAndHelpersTest {

    /** Records whether WebView debugging was switched on (Robolectric's own shadow keeps nothing). */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Static because the shadowed method is static. The value outlives each activity, so it is
         * reset before the second link.
         */
        static boolean sDebugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            sDebugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void privacyPageAndDevScheme() {
        // An empty URL map is enough because no service is needed for these pages.
        ExampleGameActivity game = SdkTestHost.start("{}");
        Application app = RuntimeEnvironment.getApplication();

        // Privacy page: opened over the game with the URL, progress bar until 100, links stay in.
        String url = "https://example.com/privacy?lang=en";
        YHSDK.sharedInstance().showPrivacyPolicy(url);
        // The privacy page is started from the game activity, so its intent is read from the
        // game's shadow.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), opened.getComponent().getClassName());
        // setup() runs the lifecycle through resume, so the page has loaded the URL from the
        // intent by the time it returns.
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.wv_content);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(url, shadowWeb.getLastLoadedUrl());
        ProgressBar progress = page.findViewById(R.id.pb_loading);
        // Progress below 100 is copied to the bar, and at 100 the bar is hidden.
        shadowWeb.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // The page loads the link in its own WebView, so the last loaded URL becomes the terms
        // link.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/terms");
        assertEquals("https://example.com/terms", shadowWeb.getLastLoadedUrl());
        // Back walks the page history first and closes the page when none is left; close closes.
        shadowWeb.setCanGoBack(true);
        page.findViewById(R.id.iv_back).performClick();
        // With history present, back calls goBack once and leaves the page open.
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowWeb.setCanGoBack(false);
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        // A fresh page from the same intent shows that close finishes even while history remains.
        UserAgreementActivity again = Robolectric.buildActivity(UserAgreementActivity.class, opened).setup().get();
        shadowOf((WebView) again.findViewById(R.id.wv_content)).setCanGoBack(true);
        again.findViewById(R.id.iv_close).performClick();
        assertTrue(again.isFinishing());

        // Dev scheme: the deep link reaches DevSchemeActivity through the manifest, sets the log
        // level, turns on WebView debugging and relaunches the game's launcher activity.
        ComponentName launcher = new ComponentName(app, ExampleGameActivity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the game as the launcher activity so the dev page has an activity to relaunch.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yhsdkdev://webview?logLevel=debug"));
        // Resolution goes through the manifest's intent filter for the yhsdkdev scheme.
        assertEquals(DevSchemeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Debug logging is off before the link, so the change comes from logLevel=debug.
        assertFalse(BaseLogAdapter.isLoggable(Log.DEBUG));
        // create() alone is enough here: by the time it returns, the level is set, the game has
        // been started and the activity is finishing.
        DevSchemeActivity dev = Robolectric.buildActivity(DevSchemeActivity.class, link).create().get();
        assertTrue(BaseLogAdapter.isLoggable(Log.DEBUG));
        assertTrue(DebuggingWebView.sDebugging);
        assertEquals(launcher, shadowOf(dev).getNextStartedActivity().getComponent());
        assertTrue(dev.isFinishing());

        // The React Native host hands the Metro host to the RN module's private YHReactNativeDev,
        // reached by reflection (it toasts the host); without the RN module the failure is shown,
        // not thrown. Either way the game is relaunched.
        DebuggingWebView.sDebugging = false;
        Intent rn = new Intent(Intent.ACTION_VIEW, Uri.parse("yhsdkdev://reactnative?logLevel=warn&host=10.0.2.2:8081"));
        DevSchemeActivity rnDev = Robolectric.buildActivity(DevSchemeActivity.class, rn).create().get();
        // logLevel=warn raises the threshold so INFO is no longer loggable, and the reactnative
        // link leaves WebView debugging off.
        assertFalse(BaseLogAdapter.isLoggable(Log.INFO));
        assertFalse(DebuggingWebView.sDebugging);
        // String.valueOf turns a missing toast into "null" so the assertion message can still
        // print.
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        boolean rnModule = true;
        // Whether the RN class is on the test classpath decides which toast is expected.
        try {
            Class.forName("com.yh.sdk.rn.core.dev.YHReactNativeDev");
        } catch (ClassNotFoundException e) {
            rnModule = false;
        }
        assertTrue(toast, rnModule ? toast.endsWith(" 10.0.2.2:8081") : toast.contains("YHReactNativeDev"));
        assertEquals(launcher, shadowOf(rnDev).getNextStartedActivity().getComponent());
    }

    @Test
    public void commonHelpers() throws Exception {
        SdkTestHost.start("{}");
        Application app = RuntimeEnvironment.getApplication();

        // NetworkStateTracker: a new listener hears the current state; later only changes.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        List<NetworkStateTracker.NetworkState> heard = new ArrayList<>();
        NetworkStateTracker.StateListener<NetworkStateTracker.NetworkState> listener = heard::add;
        // Adding the listener registers one network callback and at once reports the current
        // state, which is connected.
        NetworkStateTracker.sharedInstance().addListener(listener);
        assertTrue(heard.get(0).isConnected());
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        // With no active network info, the next callback sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A copy of the callback list is iterated so the loop is not disturbed if a callback
        // changes the list. onLost is sent twice, but only changes are reported.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onLost(ShadowNetwork.newInstance(1));
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        // Two entries: the initial connected state and a single disconnected one, because the
        // repeated loss was dropped.
        assertEquals(2, heard.size());
        assertFalse(heard.get(1).isConnected());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            // Restoring the Wi-Fi info and signalling a capability change yields a third,
            // connected state.
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), null);
        }
        assertEquals(3, heard.size());
        assertTrue(heard.get(2).isConnected());
        NetworkStateTracker.sharedInstance().removeListener(listener);
        // Removing the only listener also unregisters the network callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // SharedPreferencesMigration: the named keys move and leave the source; with no key set,
        // everything moves.
        SharedPreferences from = app.getSharedPreferences("old_store", 0);
        SharedPreferences to = app.getSharedPreferences("new_store", 0);
        from.edit().putString("a", "x").putInt("b", 2).putBoolean("c", true).commit();
        Set<String> keys = new HashSet<>(Arrays.asList("a", "b", "missing"));
        // Only the named keys move: a and b leave the old store, c stays behind, and the absent
        // key "missing" causes no failure.
        new SharedPreferencesMigration(app, from, to, "old_store", keys).migrate();
        assertEquals("x", to.getString("a", null));
        assertEquals(2, to.getInt("b", 0));
        assertFalse(to.contains("c"));
        assertEquals(Collections.singletonMap("c", true), from.getAll());
        // migrate empties the key set passed in, so the set cannot be reused afterwards.
        assertTrue(keys.isEmpty());
        // A null key set moves every remaining entry and empties the source.
        new SharedPreferencesMigration(app, from, to, "old_store", null).migrate();
        assertTrue(to.getBoolean("c", false));
        assertTrue(from.getAll().isEmpty());

        // ViewBinding: clicks within the interval of the last click are dropped, and each dropped
        // click extends the wait.
        View view = new View(app);
        int[] clicks = {0};
        // A one-second interval. Clicks at 0, 0, 600 and 1200 ms count once, since each dropped
        // click restarts the wait. A click 1100 ms after the last drop counts again.
        ViewBinding.with(view).throttleFirst(1).click(v -> clicks[0]++);
        view.performClick();
        view.performClick();
        Thread.sleep(600);
        view.performClick();
        Thread.sleep(600);
        view.performClick();
        assertEquals(1, clicks[0]);
        Thread.sleep(1100);
        view.performClick();
        assertEquals(2, clicks[0]);

        // OaidAdapter: no MSA native library loads, so the older SDK path asks the MSA SDK, which
        // answers "device not supported".
        int[] failure = {0};
        // onSuccess writes -1 so an unexpected success fails the assertion.
        new OaidAdapter().getOaid(app, new InnerCallback<String>() {
            @Override
            public void onSuccess(String oaid) {
                failure[0] = -1;
            }

            @Override
            public void onFailure(int code, String msg) {
                failure[0] = code;
            }
        });
        // failure is read right after getOaid with no wait, so the failure is delivered before
        // getOaid returns.
        assertEquals(1008612, failure[0]);
    }
}
