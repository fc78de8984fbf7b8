/*
 * Robolectric tests that open the SDK's full-screen web dialog through UnityWebViewWrapper and
 * drive it by calling its WebViewClient, its WebChromeClient and the YHNativeMethod JavaScript
 * interface directly, as a page and the WebView would. Each test begins with open(), which starts
 * the host activity, initialises the Unity wrapper with the game object name WebGO, loads a URL
 * and keeps the dialog's WebView in the shared fields. Results are read from three places: the
 * shadow WebView (loaded URLs, evaluated scripts, call counts), the UnityPlayer messages filtered
 * by unity(), and the intents the activity started. The SDK hands much of its work to the main
 * looper, so idle() has to run between a call and the assertions on its effect.
 */
package com.yh.sdk.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.intl.YHPlatform;
import com.yh.sdk.web.bean.WebViewOptions;
import com.yh.sdk.web.bridge.BaseJSModule;
import com.yh.sdk.web.bridge.InvokeMessage;
import com.yh.sdk.web.bridge.WebViewJavascriptBridge;
import com.yh.sdk.web.bridge.YHAndroidJsInterface;
import com.yh.sdk.web.wrapper.UnityWebViewWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The in-game page through UnityWebViewWrapper / YHWebView, driven
 * by calling the clients and the JS interface the SDK installs on the dialog's WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Page loaded by every test; error reports are kept or dropped by comparing a failing
     * request's URL with it.
     */
    private static final String PAGE = "https://game.example/event/index.html";

    /**
     * Set by open() and still null before it runs; each test calls open() before touching these.
     */
    private ExampleGameActivity activity;
    private WebView web;
    private ShadowWebView shadowWeb;

    /**
     * Runs every task queued on the main looper up to now; posted SDK work and the Unity messages
     * it sends only appear after this.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The order matters: the close callback is registered so that closing sends OnCloseWebView,
     * and UnityPlayer.clear() drops the messages from init so that unity() counts only this
     * page's. The idle() lets the posted dialog creation run; without it getLatestDialog() could
     * return no dialog, or an older one.
     */
    private void open(String url) {
        activity = SdkTestHost.start("{}");
        UnityWrapper.init("WebGO", ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY, "en_US", "{}");
        UnityWebViewWrapper.setCloseWebViewCallback();
        UnityPlayer.clear();
        UnityWebViewWrapper.loadUrl(url);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        web = dialog.findViewById(R.id.web_content);
        shadowWeb = shadowOf(web);
    }

    private void close() {
        YHWebView.closeWebView();
        idle();
    }

    /**
     * Each recorded message is read as object name, method, payload; this keeps the payloads sent
     * to WebGO under the given method, in the order they were sent, and gives an empty list if
     * there are none.
     */
    private static List<String> unity(String method) {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.messages()) {
            if (m[0].equals("WebGO") && m[1].equals(method)) {
                out.add(m[2]);
            }
        }
        return out;
    }

    /**
     * isForMainFrame is true for every request built here, so the first test's a.png error differs
     * from the reported one only by its URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void loadUrl_showsPageAndReportsEvents_backCloses() throws Exception {
        open(PAGE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(YHWebView.isWebViewShown());
        // -1 is MATCH_PARENT, so the dialog window spans the full width.
        assertEquals(-1, dialog.getWindow().getAttributes().width);
        assertTrue((dialog.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(PAGE, shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // The SDK appends its own marker to the default user agent instead of replacing it.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" YHSDK/2.0 YHAndroid"));

        WebViewClient client = shadowWeb.getWebViewClient();
        client.onPageStarted(web, PAGE, null);
        idle();
        JSONObject start = new JSONObject(unity("OnPageStart").get(0));
        assertEquals(PAGE, start.getString("url"));
        assertEquals(0, start.getInt("code"));

        // a sub-resource error is not reported; the main document's is, once
        client.onReceivedError(web, request("https://game.example/a.png"), error(-2, "lost"));
        // Two errors arrive, but the SDK reports nothing at this point; the kept error is sent
        // later, with the finish.
        client.onReceivedError(web, request(PAGE), error(-6, "net::ERR_CONNECTION_REFUSED"));
        idle();
        client.onPageFinished(web, PAGE);
        idle();
        List<String> finished = unity("OnPageFinished");
        // Exactly one finish is reported, and it carries the main document's -6 error in place of
        // the success code 0 seen at start.
        assertEquals(1, finished.size());
        JSONObject err = new JSONObject(finished.get(0));
        assertEquals(-6, err.getInt("code"));
        assertEquals(PAGE, err.getString("url"));
        assertEquals("net::ERR_CONNECTION_REFUSED", err.getString("message"));

        // the next load reports its finish again
        client.onPageStarted(web, PAGE + "#2", null);
        client.onPageFinished(web, PAGE + "#2");
        idle();
        assertEquals(PAGE + "#2", new JSONObject(unity("OnPageFinished").get(1)).getString("url"));

        // Back dismisses the dialog, destroys the WebView and sends OnCloseWebView once, because
        // open() registered the close callback.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(YHWebView.isWebViewShown());
        assertTrue(shadowWeb.wasDestroyCalled());
        assertEquals(1, unity("OnCloseWebView").size());
    }

    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void jsBridge_routesMessagesBothWays() throws Exception {
        open(PAGE);
        // The SDK exposes its bridge to the page under the name YHNativeMethod.
        YHAndroidJsInterface js = (YHAndroidJsInterface) shadowWeb.getJavascriptInterface("YHNativeMethod");

        // Turns on forwarding of page messages to Unity; the payload then reaches
        // OnReceiveWebMessage unchanged.
        UnityWebViewWrapper.setWebMessageCallback();
        js.sendMessage2Unity("{\"reward\":3}");
        idle();
        assertEquals("{\"reward\":3}", unity("OnReceiveWebMessage").get(0));

        UnityWebViewWrapper.sendMessage2Web("onGameEvent", "say \"hi\"");
        idle();
        String script = shadowWeb.getLastEvaluatedJavascript();
        // The argument travels as a JSON string field that is read straight back, so its quotes
        // are escaped: say "hi" becomes {"YHNativeArg":"say \"hi\""}.YHNativeArg, which the page
        // receives as the original text.
        assertTrue(script, script.contains("onGameEvent({\"YHNativeArg\":\"say \\\"hi\\\"\"}.YHNativeArg);"));
        assertTrue(script, script.contains("return 'YHNativeError:'"));
        // the call's value is returned, so a callback would get it
        assertTrue(script, script.contains("try{return onGameEvent("));
        // a script error coming back is tracked
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("\"YHNativeError:ReferenceError: onGameEvent is not defined\"");
        assertTrue(analyticsEventStored("webview_js_bridge_error"));

        // built-in module "WebView": openUrl starts a browser, closeWebView closes the page
        js.sendMessage2Native("{\"module\":\"WebView\",\"func\":\"openUrl\",\"params\":{\"url\":\"https://news.example/1\"}}");
        // Read with no idle() in between, so the browser intent is started inside the
        // sendMessage2Native call itself.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://news.example/1", browse.getDataString());
        assertTrue(browse.hasCategory(Intent.CATEGORY_BROWSABLE));

        // an exported module gets the message; its callback answers the page's named function
        List<InvokeMessage> got = new ArrayList<>();
        // Registers a module under the name it returns; messages whose module field is Shop are
        // passed to invokeMethod.
        WebViewJavascriptBridge.export(new BaseJSModule() {
            public String getModuleName() { return "Shop"; }
            public void invokeMethod(InvokeMessage m) {
                got.add(m);
                m.getCallbackFn().onSuccess(m.getArgs());
            }
        });
        // An unknown module and text that is not JSON are dropped without throwing, so got ends up
        // holding only the buy message.
        js.sendMessage2Native("{\"module\":\"Nope\",\"func\":\"x\"}");
        js.sendMessage2Native("not json");
        js.sendMessage2Native("{\"module\":\"Shop\",\"func\":\"buy\",\"params\":{\"id\":7},\"callback\":\"onBuy\"}");
        idle();
        assertEquals(1, got.size());
        assertEquals("buy", got.get(0).getFunc());
        script = shadowWeb.getLastEvaluatedJavascript();
        // onSuccess wraps the args as {"success":true,"data":…}, turns the result into a string
        // and passes it to the page's callback name through the same YHNativeArg wrapping.
        assertTrue(script, script.contains("onBuy({\"YHNativeArg\":\"{\\\"success\\\":true,\\\"data\\\":{\\\"id\\\":7}}\"}.YHNativeArg);"));

        // The page can close itself; this sends OnCloseWebView exactly once.
        js.sendMessage2Native("{\"module\":\"WebView\",\"func\":\"closeWebView\"}");
        idle();
        assertFalse(YHWebView.isWebViewShown());
        assertEquals(1, unity("OnCloseWebView").size());
    }

    /**
     * Polls up to 50 times, 100 ms apart (about 5 s), for the analytics database and a row whose
     * data holds the event name in quotes. It sleeps in real time and never runs idle(), so it
     * only finds a write made off the main looper. Errors from opening or querying a half-made
     * file are swallowed and retried.
     */
    private static boolean analyticsEventStored(String event) throws InterruptedException {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("yh-analytics-20220110.db");
        for (int i = 0; i < 50; i++) {
            if (db.exists()) {
                try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor c = d.rawQuery("SELECT data FROM event WHERE data LIKE ?", new String[]{"%\"" + event + "\"%"})) {
                    if (c.getCount() > 0) {
                        return true;
                    }
                } catch (RuntimeException ignored) {
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void navigationAndState() throws Exception {
        // Margins set before any page exists are kept and applied when the page opens (top 10
        // here).
        WebViewOptions early = new WebViewOptions();
        early.topMargin = 10;
        YHWebView.setMargin(early);
        open(PAGE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, lp.topMargin);
        // Arguments are top, left, bottom, right; fractions are truncated, so 20.9 becomes 20.
        UnityWebViewWrapper.setMargin(20.9f, 5f, 30f, 6f);
        idle();
        lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(20, lp.topMargin);
        assertEquals(5, lp.leftMargin);
        assertEquals(30, lp.bottomMargin);
        assertEquals(6, lp.rightMargin);

        // filter header: matching navigations are cancelled and reported; others go on
        WebViewClient client = shadowWeb.getWebViewClient();
        // Navigations whose URL starts with the header are cancelled (true) and each one is sent
        // to OnFilterHeaderFinished in order, through both overloads; other URLs load normally.
        UnityWebViewWrapper.setFilterHeader("yhgame://");
        assertTrue(client.shouldOverrideUrlLoading(web, request("yhgame://pay?sku=1")));
        assertTrue(client.shouldOverrideUrlLoading(web, "yhgame://share"));
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://game.example/next")));
        idle();
        assertEquals(List.of("yhgame://pay?sku=1", "yhgame://share"), unity("OnFilterHeaderFinished"));
        // An empty header turns the filter off.
        UnityWebViewWrapper.setFilterHeader("");
        assertFalse(client.shouldOverrideUrlLoading(web, request("yhgame://pay")));

        YHWebView.reload();
        YHWebView.stopLoading();
        // History is PAGE then PAGE#next. goBack moves to PAGE, so canGoBack answers false and
        // canGoForward true; goForward returns to #next, so canGoBack answers true. Each answer
        // goes to Unity as the text "true" or "false".
        shadowWeb.pushEntryToHistory(PAGE);
        shadowWeb.pushEntryToHistory(PAGE + "#next");
        YHWebView.goBack();
        idle();
        UnityWebViewWrapper.canGoBack();
        UnityWebViewWrapper.canGoForward();
        YHWebView.goForward();
        UnityWebViewWrapper.canGoBack();
        idle();
        assertEquals(1, shadowWeb.getReloadInvocations());
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertEquals(1, shadowWeb.getGoForwardInvocations());
        assertEquals(List.of("false", "true"), unity("OnCanGoBack"));
        assertEquals(List.of("true"), unity("OnCanGoForward"));

        // the game's pause/resume pauses and resumes the page's music
        YHPlatform.onPause();
        idle();
        assertTrue(shadowWeb.getLastEvaluatedJavascript().contains("yhsdkCallback.pauseBgm();"));
        YHPlatform.onResume();
        idle();
        assertTrue(shadowWeb.getLastEvaluatedJavascript().contains("yhsdkCallback.playBgm();"));

        // One call clears both the cache and the history, then reports OnClearWebviewCache once.
        UnityWebViewWrapper.clearCache();
        idle();
        assertTrue(shadowWeb.wasClearCacheCalled());
        assertTrue(shadowWeb.wasClearHistoryCalled());
        assertEquals(1, unity("OnClearWebviewCache").size());

        YHWebView.destroy();
        idle();
        assertFalse(YHWebView.isWebViewShown());
        assertEquals(1, unity("OnCloseWebView").size());
        // with no page open the state calls answer false and do nothing
        UnityWebViewWrapper.canGoBack();
        idle();
        assertEquals(List.of("false", "true", "false"), unity("OnCanGoBack"));
    }

    @Test
    public void fileChooser_galleryCameraAndCancel() throws Exception {
        open(PAGE);
        WebChromeClient chrome = shadowWeb.getWebChromeClient();
        ShadowActivity sa = shadowOf(activity);
        List<Uri[]> answers = new ArrayList<>();
        // Keeps every answer, including null, so the number of answers shows how many times each
        // chooser answered.
        ValueCallback<Uri[]> cb = answers::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };

        // The SDK handles the chooser itself (returns true) and starts a system chooser for a
        // result, with request code 200050.
        assertTrue(chrome.onShowFileChooser(web, cb, params));
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        assertEquals(200050, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        // Multiple selection is turned on even though the page asked for MODE_OPEN.
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The first extra intent is a camera capture that writes to a content URI under the SDK's
        // own provider authority.
        Intent capture = (Intent) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.yh.sdk.intl.yh_web_provider", output.getAuthority());

        // gallery pick
        sa.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals("content://media/external/images/1", answers.get(0)[0].toString());

        // camera: no data, the capture file's provider uri comes back
        chrome.onShowFileChooser(web, cb, params);
        started = sa.getNextStartedActivityForResult();
        sa.receiveResult(started.intent, Activity.RESULT_OK, null);
        // A successful result with no data is taken as a camera capture; the answer equals the URI
        // placed in the first chooser's capture intent.
        assertEquals(output, answers.get(1)[0]);

        // cancelled
        chrome.onShowFileChooser(web, cb, params);
        started = sa.getNextStartedActivityForResult();
        sa.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled chooser answers null, not an empty array, and each of the three choosers
        // answered exactly once.
        assertNull(answers.get(2));
        assertEquals(3, answers.size());
        close();
    }
}
