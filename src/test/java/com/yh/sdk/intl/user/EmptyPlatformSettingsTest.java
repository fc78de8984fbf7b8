/*
 * Runs the SDK under the mcc999 resource qualifier, where the platform settings are empty, and
 * checks that each entry point rejects the unconfigured platforms. It makes login attempts on
 * channels 10, 14 and 15, a logout of all platforms that must report five callbacks with three
 * failures, and a share on platform 100 that fails with -2004.
 */
package com.yh.sdk.intl.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.share.YHShare;
import com.yh.sdk.intl.share.entity.ShareOptions;
import com.yh.sdk.intl.share.entity.ShareResult;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.user.callback.LogoutCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A game whose platform settings are empty (values-mcc999): Google, LINE and Twitter are unsupported. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class EmptyPlatformSettingsTest {

    @Test
    public void platformsWithoutSettingsAreUnsupported() throws Exception {
        SdkTestHost.start("{}");
        // These are the channels the other tests use for Google (10), Twitter (14) and LINE (15).
        for (int channel : new int[] {10, 14, 15}) {
            ThirdPartyLoginTest.Result result = new ThirdPartyLoginTest.Result();
            YHAccount.thirdPartyAuth(channel, result);
            // The code is read with no wait, so the rejection must arrive synchronously; if no
            // failure came, unboxing the null code would throw.
            assertEquals("channel " + channel, -1101, (int) result.code);
        }

        AtomicInteger succeeded = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        YHAccount.allThirdLogout(new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                succeeded.incrementAndGet();
            }

            @Override
            public void onLogoutFailure() {
                failed.incrementAndGet();
            }
        });
        // Five callbacks are expected, one per platform; this uses TwitterLoginTest's polling
        // helper.
        TwitterLoginTest.await(() -> succeeded.get() + failed.get() == 5);
        // Three failures, as many as the unconfigured channels checked above.
        assertEquals(3, failed.get());

        // A plain list is enough: the result is read on the test thread after a single idle.
        List<ShareResult> results = new ArrayList<>();
        YHShare.setShareCallback(results::add);
        YHShare.share(new ShareOptions.Builder().sharePlatform(100)
                .addShareContent(new YhShareTextContent.Builder().text("hi").build()).build());
        // A single idle of the main looper is enough for the failure to be delivered.
        shadowOf(getMainLooper()).idle();
        assertEquals(-2004, results.get(0).getCode());
    }
}
