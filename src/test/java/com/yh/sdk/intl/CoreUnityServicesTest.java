package com.yh.sdk.intl;

import static android.os.Looper.getMainLooper;
import static com.yh.sdk.intl.CoreTestSupport.awaitUnity;
import static com.yh.sdk.intl.CoreTestSupport.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.review.ReviewManager;
import com.tencent.mmkv.MMKV;
import com.yh.sdk.common.util.MetaUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.util.DeviceInfoStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The Unity calls answered on the device: ad id, visitor id, package id, locale, review, album. */
@RunWith(RobolectricTestRunner.class)
public class CoreUnityServicesTest {

    @Test
    public void adIdVisitorIdPackageIdAndLocale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.startUnity("{}");

        // Google ad id: asked of the ad id service, then answered from the cache at once.
        UnityWrapper.getGoogleId();
        String adId = awaitUnity("OnGetGoogleIdCallback", 1);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), adId);
        UnityWrapper.getGoogleId();
        assertEquals(Arrays.asList(adId, adId), unity("OnGetGoogleIdCallback"));

        // Visitor id: a kept temporary id until privacy consent, then the id derived from ANDROID_ID.
        String temp = UnityWrapper.getVisitorId();
        assertEquals(temp, UUID.fromString(temp).toString());
        assertEquals(temp, UnityWrapper.getVisitorId());
        assertEquals("", DeviceInfoStore.getRealDeviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234567890abcdef");
        DeviceInfoStore.setPrivacyPolicyState(true);
        assertEquals(UUID.nameUUIDFromBytes("1234567890abcdef".getBytes()).toString(), UnityWrapper.getVisitorId());

        // Package id: the example game's manifest meta-data, given as text.
        assertEquals("2048", UnityWrapper.getPackageId());
        assertEquals("", MetaUtils.getString("missing"));

        // Locale: "zh_TW" sets lang and region and tells the consumers; the same value again tells
        // nobody; a bare language keeps the previous lang and region.
        YHSDK sdk = YHSDK.sharedInstance();
        List<String> told = new ArrayList<>();
        sdk.addSetLocalCallback(told::add);
        UnityWrapper.setLocale("zh_TW");
        UnityWrapper.setLocale("zh_TW");
        assertEquals("zh", sdk.getLang());
        assertEquals("TW", sdk.getRegion());
        UnityWrapper.setLocale("fr");
        assertEquals("fr", sdk.getLocale());
        assertEquals("zh", sdk.getLang());
        assertEquals(Arrays.asList("zh_TW", "fr"), told);

        // System language and country follow the device; Chinese is told as its script.
        assertEquals("en", UnityWrapper.getSystemLanguage());
        assertEquals("US", UnityWrapper.getSystemCountry());
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("hant", UnityWrapper.getSystemLanguage());
        assertEquals("TW", UnityWrapper.getSystemCountry());
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("hans", UnityWrapper.getSystemLanguage());
    }

    @Test
    public void inAppReviewPolicyAndSaveToAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(7);
        CoreTestSupport.startUnity("{}");

        // A review fetched ahead is launched at once; without one, it is fetched and then launched.
        int launched = ReviewManager.launchCount();
        UnityWrapper.preInAppReview();
        shadowOf(getMainLooper()).idle();
        UnityWrapper.openInAppReview();
        assertEquals(launched + 1, ReviewManager.launchCount());
        UnityWrapper.openInAppReview();
        assertEquals(launched + 1, ReviewManager.launchCount());
        shadowOf(getMainLooper()).idle();
        assertEquals(launched + 2, ReviewManager.launchCount());

        // Policy: the fifth call launches for a new app version and resets the count; later calls
        // count on but launch again only once the version changes.
        MMKV state = MMKV.mmkvWithID("sdk-InAppReview");
        for (int i = 0; i < 4; i++) {
            UnityWrapper.openInAppReviewWithPolicy();
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(launched + 2, ReviewManager.launchCount());
        assertEquals(5, state.getInt("count", 0));
        UnityWrapper.openInAppReviewWithPolicy();
        shadowOf(getMainLooper()).idle();
        assertEquals(launched + 3, ReviewManager.launchCount());
        assertEquals(1, state.getInt("count", 0));
        assertEquals(7L, state.getLong("last_version", 0));
        for (int i = 0; i < 5; i++) {
            UnityWrapper.openInAppReviewWithPolicy();
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(launched + 3, ReviewManager.launchCount());
        assertEquals(6, state.getInt("count", 0));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(8);
        UnityWrapper.openInAppReviewWithPolicy();
        shadowOf(getMainLooper()).idle();
        assertEquals(launched + 4, ReviewManager.launchCount());
        assertEquals(8L, state.getLong("last_version", 0));

        // Save to album: a MediaStore row under Pictures/<app>, pending until the bytes are copied.
        // The source is given as a content Uri (a plain path is read through "file:", which
        // Robolectric on JDK 17 cannot open without --add-opens java.base/java.io).
        byte[] bytes = "PNG-BYTES".getBytes();
        Uri shot = Uri.parse("content://com.example.game.files/shot.png");
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.registerInputStreamSupplier(shot, () -> new ByteArrayInputStream(bytes));
        Uri row = Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1");
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        resolver.registerOutputStream(row, copied);
        resolver.registerOutputStream(Uri.parse(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/2"), new ByteArrayOutputStream());
        UnityWrapper.saveMediaToPhotosAlbum(shot.toString(), "image");
        JSONObject saved = new JSONObject(awaitUnity("OnSaveMediaFinish", 1));
        assertEquals(0, saved.getInt("code"));
        assertEquals(row.toString(), saved.getJSONObject("data").getString("uri"));
        assertArrayEquals(bytes, copied.toByteArray());
        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertTrue(inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("Pictures/"));

        // Any other type is saved as a video; a missing file answers -3; a row whose output cannot
        // be opened is no saved uri.
        UnityWrapper.saveMediaToPhotosAlbum(shot.toString(), "Video");
        assertEquals(0, new JSONObject(awaitUnity("OnSaveMediaFinish", 2)).getInt("code"));
        assertEquals("video/mp4", resolver.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        UnityWrapper.saveMediaToPhotosAlbum(new File(app.getCacheDir(), "none.png").getAbsolutePath(), "Image");
        assertEquals(-3, new JSONObject(awaitUnity("OnSaveMediaFinish", 3)).getInt("code"));
        resolver.registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/3"),
                () -> CoreUnityServicesTest.<RuntimeException>fail(new FileNotFoundException("no space")));
        UnityWrapper.saveMediaToPhotosAlbum(shot.toString(), "Image");
        assertEquals(-4, new JSONObject(awaitUnity("OnSaveMediaFinish", 4)).getInt("code"));
    }

    /** Throws t from a Supplier, as a provider that cannot open a row's file does. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> OutputStream fail(Throwable t) throws E {
        throw (E) t;
    }
}
