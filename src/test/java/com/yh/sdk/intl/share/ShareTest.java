/*
 * Shares through YHShare on the platform codes used here: 0 for the system chooser, 101 for
 * Facebook and 102 for LINE. Each share's code is read from the callback, or from the Unity
 * message when the wrapper is used. Before each test the SDK is started, results are collected
 * into a list, and the Facebook stubs are reset to no installed versions and no preset result.
 * Helpers either expect the result right after one looper idle, or wait for the screen the share
 * started, answer it with a result code and then read the result.
 */
package com.yh.sdk.intl.share;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.intl.share.entity.ShareOptions;
import com.yh.sdk.intl.share.entity.ShareResult;
import com.yh.sdk.intl.share.entity.YhShareContent;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareLinkContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.entity.YhShareVideoContent;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** System, LINE and Facebook shares and the content checks, through YHShare and ShareUnityWrapper. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The share callback adds to this list. Every helper clears it before sharing, so index 0 is
     * the result of the latest share.
     */
    private final List<ShareResult> results = new CopyOnWriteArrayList<>();
    private ExampleGameActivity activity;

    @Before
    public void start() {
        activity = SdkTestHost.start("{}");
        // Every ShareResult goes into results.
        YHShare.setShareCallback(results::add);
        // With null versions, the Facebook app counts as not installed unless a test sets
        // versions.
        NativeProtocol.setAvailableVersions("com.facebook.katana", null);
        ShareDialog.setTestResult(null);
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 4x4 PNG, so image content has decodable bytes, unlike the empty array used to
        // test invalid content.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private int share(int platform, YhShareContent content) {
        results.clear();
        YHShare.share(new ShareOptions.Builder().sharePlatform(platform).addShareContent(content).build());
        // A single idle must be enough here, so this helper fits only shares that answer without
        // opening a screen.
        shadowOf(getMainLooper()).idle();
        // Exactly one result per share; a second callback fails this check.
        assertEquals(1, results.size());
        return results.get(0).getCode();
    }

    private ShadowActivity.IntentForResult started(int requestCode) throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // Up to 500 tries, 10 ms apart, idling the looper each time, since the screen may start
        // only after background work such as writing an image.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        assertNotNull(started);
        // The request code shows which screen opened; for example, 30002 is asserted for the
        // system chooser and 30001 for LINE.
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Shares, answers the screen it opened (request code) with resultCode, returns the result code. */
    private int shareAndAnswer(int platform, YhShareContent content, int requestCode, int resultCode) throws Exception {
        results.clear();
        YHShare.share(new ShareOptions.Builder().sharePlatform(platform).addShareContent(content).build());
        ShadowActivity.IntentForResult screen = started(requestCode);
        // The data is null, so only the result code reaches the share.
        shadowOf(activity).receiveResult(screen.intent, resultCode, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0).getCode();
    }

    private static YhShareLinkContent link(String url) {
        // The same quote and tag every time; the Facebook test checks that both reach the dialog
        // content.
        return new YhShareLinkContent.Builder().contentUrl(url).quote("a quote").tag("#yh").build();
    }

    private static YhShareImageContent image(byte[] bytes) {
        return new YhShareImageContent.Builder().bytes(bytes).build();
    }

    @Test
    public void systemShareOfTextThroughUnity() throws Exception {
        // ShareReceiver is the Unity object that must receive OnSharedFinish.
        UnityWrapper.init("ShareReceiver", ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY, "en_US", "{}");
        ShareUnityWrapper.registerShareCallback();
        UnityPlayer.clear();
        ShareUnityWrapper.shareText(0, "hello");
        ShadowActivity.IntentForResult chooser = started(30002);
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        String[] message = UnityPlayer.messages().get(UnityPlayer.messages().size() - 1);
        assertEquals("ShareReceiver", message[0]);
        assertEquals("OnSharedFinish", message[1]);
        assertEquals(0, new JSONObject(message[2]).getInt("code"));

        // A URL share on platform 0 answers -2004 after one idle, with no screen started.
        ShareUnityWrapper.shareUrl(0, "https://example.com", null, null);
        shadowOf(getMainLooper()).idle();
        message = UnityPlayer.messages().get(UnityPlayer.messages().size() - 1);
        assertEquals(-2004, new JSONObject(message[2]).getInt("code"));
    }

    @Test
    public void lineSharesTextLinkAndImage() throws Exception {
        YhShareTextContent text = new YhShareTextContent.Builder().text("hello line").build();
        // With no LINE activity installed, the share answers -2001 before any screen opens.
        assertEquals(-2001, share(102, text));

        // Registering LINE's share picker activity makes the app count as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("jp.naver.line.android",
                "com.linecorp.line.share.common.view.SharePickerActivity"));
        results.clear();
        YHShare.share(new ShareOptions.Builder().sharePlatform(102).addShareContent(text).build());
        ShadowActivity.IntentForResult view = started(30001);
        assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
        // The text is percent-encoded, with %20 for the space.
        assertEquals("https://line.me/R/share?text=hello%20line", view.intent.getDataString());
        shadowOf(activity).receiveResult(view.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        // Even after RESULT_OK the LINE share reports -2002.
        assertEquals(-2002, results.get(0).getCode());

        YHShare.share(new ShareOptions.Builder().sharePlatform(102).addShareContent(link("https://example.com/a b")).build());
        // A link is sent as text with the whole URL percent-encoded, so ":" becomes %3A, "/" %2F
        // and the space %20.
        assertEquals("https://line.me/R/share?text=https%3A%2F%2Fexample.com%2Fa%20b", started(30001).intent.getDataString());

        // the image is written to the Downloads entry it inserts, and the stream is closed
        AtomicBoolean closed = new AtomicBoolean();
        // Stands in as the stream for the new Downloads entry; overriding close records that the
        // share closed it.
        ByteArrayOutputStream saved = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        // Fixes the ids the shadow resolver gives inserted rows, so the inserted entry's URI
        // matches the one registered below.
        shadowOf(activity.getApplication().getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), saved);
        YHShare.share(new ShareOptions.Builder().sharePlatform(102).addShareContent(image(png())).build());
        // The saved image is passed by reference in the image query parameter.
        assertTrue(started(30001).intent.getDataString().startsWith("https://line.me/R/share?image="));
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(closed.get());
        assertTrue(saved.size() > 0);
    }

    @Test
    public void facebookSharesLinkAndPhoto() throws Exception {
        // A preset success result, returned once the dialog's screen is answered.
        ShareDialog.setTestResult(new Sharer.Result());
        // ShareDialog.REQUEST_CODE marks the dialog's screen, and answering it with RESULT_OK
        // gives code 0.
        assertEquals(0, shareAndAnswer(101, link("https://example.com/p"), ShareDialog.REQUEST_CODE, Activity.RESULT_OK));
        ShareLinkContent shown = (ShareLinkContent) ShareDialog.lastShown();
        assertEquals("https://example.com/p", shown.getContentUrl().toString());
        assertEquals("a quote", shown.getQuote());
        assertEquals("#yh", shown.getShareHashtag().getHashtag());

        ShareDialog.setTestResult(null);
        // With no preset result, RESULT_CANCELED gives -2005.
        assertEquals(-2005, shareAndAnswer(101, link("https://example.com/p"), ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED));
        ShareDialog.setTestError(new FacebookException("no network"));
        // A preset error gives -2006, with the exception message as errMsg.
        assertEquals(-2006, shareAndAnswer(101, link("https://example.com/p"), ShareDialog.REQUEST_CODE, Activity.RESULT_OK));
        assertEquals("no network", results.get(0).getErrMsg());
        ShareDialog.setTestError(null);

        // Plain text on Facebook answers -2004 without opening a screen.
        assertEquals(-2004, share(101, new YhShareTextContent.Builder().text("t").build()));
        // no Facebook app: the photo dialog cannot show
        assertEquals(-2004, share(101, image(png())));

        // Reporting an installed app version lets the photo dialog show.
        NativeProtocol.setAvailableVersions("com.facebook.katana", new TreeSet<>(List.of(20170417)));
        ShareDialog.setTestResult(new Sharer.Result());
        assertEquals(0, shareAndAnswer(101, image(png()), ShareDialog.REQUEST_CODE, Activity.RESULT_OK));
        // The PNG bytes arrive as a bitmap on the shared photo.
        assertNotNull(((SharePhotoContent) ShareDialog.lastShown()).getPhotos().get(0).getBitmap());
    }

    @Test
    public void facebookPhotoLaunchesTheAppUntilItReportsVersions() throws Exception {
        ComponentName platform = new ComponentName("com.facebook.katana", "com.facebook.katana.PlatformActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(platform);
        IntentFilter filter = new IntentFilter(NativeProtocol.INTENT_ACTION_PLATFORM_ACTIVITY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(platform, filter);
        ShareDialog.setTestResult(new Sharer.Result());

        YHShare.share(new ShareOptions.Builder().sharePlatform(101).addShareContent(image(png())).build());
        // With no versions reported but the platform activity resolvable, the share first starts
        // that activity with request code -1.
        Intent launched = started(-1).intent;
        assertEquals(NativeProtocol.INTENT_ACTION_PLATFORM_ACTIVITY, launched.getAction());
        assertEquals("com.facebook.katana", launched.getPackage());
        // Once versions are reported, the share goes on to the dialog, which the next started call
        // waits for.
        NativeProtocol.setAvailableVersions("com.facebook.katana", new TreeSet<>(List.of(20170417)));
        ShadowActivity.IntentForResult dialog = started(ShareDialog.REQUEST_CODE);
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, results.get(0).getCode());
        assertTrue(ShareDialog.lastShown() instanceof SharePhotoContent);
    }

    @Test
    public void emptyContentIsInvalidAndUnsharableContentIsDropped() {
        // Empty text, an empty link and zero image bytes each answer -2007.
        assertEquals(-2007, share(0, new YhShareTextContent.Builder().build()));
        assertEquals(-2007, share(101, new YhShareLinkContent.Builder().build()));
        assertEquals(-2007, share(102, image(new byte[0])));

        results.clear();
        // A share with no content at all, and one with only video content on platform 0, are both
        // issued before the single idle.
        YHShare.share(new ShareOptions.Builder().sharePlatform(0).build());
        YHShare.share(new ShareOptions.Builder().sharePlatform(0)
                .addShareContent(new YhShareVideoContent.Builder().builder()).build());
        shadowOf(getMainLooper()).idle();
        // results stays empty, so both shares are dropped without a callback.
        assertTrue(results.isEmpty());
    }
}
