/*
 * Every request to the mock server gets a 500, and the server records each path. Before start, the
 * MMKV cache is seeded with a config, one black bucket and one unparsable entry. The test then
 * checks that the filter answers from the cached words, that both the config and the bucket lists
 * were still requested, and that the bad entry is removed. It also checks that a gift-code
 * exchange reports a failure code to the Unity game object.
 */
package com.yh.sdk.gmb;

import static com.yh.sdk.gmb.GmbTestSupport.bucket;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the servers failing, the word lists come from the MMKV cache and the gift code fails. */
@RunWith(RobolectricTestRunner.class)
public class GmbWordsCacheTest {

  @Test
  public void serverDownFallsBackToCache() throws Exception {
    List<String> paths = new ArrayList<>();
    MockWebServer server = new MockWebServer();
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // dispatch runs on the server's thread, so the list is locked both here and where the test
        // reads it.
        synchronized (paths) {
          paths.add(request.getPath());
        }
        return new MockResponse().setResponseCode(500);
      }
    });
    server.start();
    // The cached config names "*" as a skip character, and b2 has the "skip" rule, which is why
    // "s*h*i*t" later matches "shit".
    GmbTestSupport.cache().putString("_sdk_buckets_config_", "{\"skipWords\":\"*\",\"split\":\" \",\"replace\":{}}");
    GmbTestSupport.cache().putString("b2", bucket("b2", "black", "\"skip\"", "", 3, "\"shit\""));
    GmbTestSupport.cache().putString("broken", "{not json");

    GmbTestSupport.start(server);
    // The cache is loaded asynchronously, so the test waits until a cached word is found.
    GmbTestSupport.await(() -> GmbUnityWrapper.containsWords(null, "s*h*i*t"));

    assertTrue(GmbUnityWrapper.containsWords(null, "s*h*i*t"));
    assertFalse(GmbUnityWrapper.containsWords(null, "shot"));
    // A null replacement turns each match into "***".
    assertEquals("a ***", GmbUnityWrapper.replaceWords(null, "a shit", null));
    synchronized (paths) {
      assertTrue(paths.contains("/apis/v1/configs"));
      assertTrue(paths.contains("/apis/v1/buckets"));
    }
    // an unreadable cache entry is dropped
    assertFalse(GmbTestSupport.cache().containsKey("broken"));

    // Clearing first makes index 0 of the recorded messages the gift answer.
    UnityPlayer.clear();
    GmbUnityWrapper.exchangeGiftCode(null, "CODE2");
    GmbTestSupport.await(() -> !UnityPlayer.messages().isEmpty());
    // With the gift server answering 500, the wrapper sends this code to the game object.
    assertArrayEquals(new String[] {GmbTestSupport.GAME_OBJECT, "OnReceiveExchangeGiftCode", "{\"code\":-1000}"},
        UnityPlayer.messages().get(0));
    server.shutdown();
  }
}
