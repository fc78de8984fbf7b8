/*
 * A mock server answers by path: a config, five bucket definitions, incremental changes for each
 * bucket and a gift-code result, with 404 for any other path. Bucket b1 is pre-cached at an older
 * version, so the SDK asks only for the delta between the two versions. Once the lists are loaded,
 * the test checks black and white lists, per-situation whitelists, skip characters, the replace
 * map, full-width folding and the pinyin rule, through both GmbUnityWrapper and YHGmbWords. It
 * then checks the cached bucket state and the signed gift-code POST. A second test checks that
 * bucket equality ignores list order.
 */
package com.yh.sdk.gmb;

import static com.yh.sdk.gmb.GmbTestSupport.bucket;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.yh.sdk.gmb.words.YHGmbWords;
import com.yh.sdk.gmb.words.bean.BucketBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The word server serves a config and buckets (one cached bucket updated incrementally); the
 * filter then answers through the Unity wrapper and the facade. The gift server answers a code.
 */
@RunWith(RobolectricTestRunner.class)
public class GmbWordsTest {

  /**
   * The success envelope: code 0 wrapping the given data.
   */
  private static String ok(String data) {
    return "{\"code\":0,\"msg\":\"\",\"data\":" + data + "}";
  }

  /**
   * An incremental change: words to add and words to delete, each given as raw JSON array
   * contents.
   */
  private static String changes(String add, String del) {
    return ok("{\"add\":[" + add + "],\"del\":[" + del + "]}");
  }

  @Test
  public void wordListsFilterAndGiftCode() throws Exception {
    Map<String, String> answers = new HashMap<>();
    answers.put("/apis/v1/configs", ok("{\"skipWords\":\"*\",\"split\":\" \",\"replace\":{\"@\":\"a\",\"-\":\"\"}}"));
    // b1 is at version 2 on the server; the others are at version 1, which matches no cache entry.
    answers.put("/apis/v1/buckets", ok("{\"buckets\":["
        + bucket("b1", "black", "", "", 2, null) + ","
        + bucket("b2", "black", "\"skip\"", "", 1, null) + ","
        + bucket("b3", "black", "\"spelling\"", "", 1, null) + ","
        + bucket("w1", "white", "", "", 1, null) + ","
        + bucket("w2", "white", "", "\"chat\"", 1, null) + "]}"));
    // The cached b1 is version 1, so the delta is 1 to 2: it adds "fuck" and deletes "zzz".
    // Uncached buckets fetch from version 0.
    answers.put("/apis/v1/buckets/changes/b1/versions/1/2", changes("\"fuck\"", "\"zzz\""));
    answers.put("/apis/v1/buckets/changes/b2/versions/0/1", changes("\"shit\"", ""));
    answers.put("/apis/v1/buckets/changes/b3/versions/0/1", changes("\"du|bo\"", ""));
    answers.put("/apis/v1/buckets/changes/w1/versions/0/1", changes("\"assassin\"", ""));
    answers.put("/apis/v1/buckets/changes/w2/versions/0/1", changes("\"class\"", ""));
    // A non-zero code, which the test expects to be passed through to Unity unchanged.
    answers.put("/apis/v1/giftcodes", "{\"code\":2003,\"msg\":\"used\"}");
    MockWebServer server = new MockWebServer();
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // The map is keyed by the path alone; any other path gets a 404.
        String body = answers.get(request.getRequestUrl().encodedPath());
        return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
      }
    });
    server.start();
    // cached from an earlier run: version 1 of b1
    GmbTestSupport.cache().putString("b1", bucket("b1", "black", "", "", 1, "\"ass\",\"zzz\""));

    GmbTestSupport.start(server);
    YHGmbWords words = YHGmbWords.sharedInstance();
    // Waits for the b1 delta to be applied and for the whitelist w1 to be loaded.
    GmbTestSupport.await(() -> words.contains(null, "fuck") && !words.contains(null, "assassin"));

    // blacklist hits and misses, incremental add and delete
    assertTrue(GmbUnityWrapper.containsWords(null, "you ass"));
    assertTrue(GmbUnityWrapper.containsWords(null, "FUCK"));
    // "zzz" was in the cached b1 but removed by the delta.
    assertFalse(GmbUnityWrapper.containsWords(null, "zzz"));
    assertFalse(GmbUnityWrapper.containsWords(null, "hello"));
    // full width folded; replace map applied first
    assertTrue(words.contains(null, "ＡＳＳ"));
    // The replace map turns "@" into "a", giving "ass".
    assertTrue(words.contains(null, "@ss"));
    // skip characters only in the skip bucket
    assertTrue(words.contains(null, "s*h*i*t"));
    // b1 has no "skip" rule, so the "*" stays and breaks the match.
    assertFalse(words.contains(null, "f*uck"));
    // whitelists: general, and per situation
    assertFalse(words.contains(null, "assassin"));
    // w2 whitelists "class" only under the "chat" situation, so under "guild" it stays blocked.
    assertFalse(words.contains("chat", "class"));
    assertTrue(words.contains("guild", "class"));
    // pinyin blacklist: a homophone
    assertTrue(words.contains(null, "堵博"));

    // The two adjacent matches become a single "***".
    assertEquals("an ***!", GmbUnityWrapper.replaceWords(null, "an assfuck!", null));
    assertEquals("# and #", GmbUnityWrapper.replaceWords(null, "ass and ＳＨＩＴ", "#"));
    // The whitelisted "assassin" is kept while the separate "ass" is masked.
    assertEquals("assassin ***", words.replace(null, "assassin ass", null));
    assertEquals("class", words.replace("chat", "class", null));
    assertEquals("***吗", words.replace(null, "堵博吗", null));
    // an empty replace-map payload keeps the other characters' positions, also at the end
    assertEquals("x-***", words.replace(null, "x-ass", null));
    assertEquals("#-", words.replace(null, "ass-", "#"));
    assertTrue(words.contains(null, "a-s-s-"));

    // buckets cached with their new version and words
    JSONObject b1 = new JSONObject(GmbTestSupport.cache().getString("b1", null));
    // The delta raised b1 from version 1 to 2 and changed its words from ass,zzz to ass,fuck.
    assertEquals(2, b1.getInt("version"));
    assertEquals("[\"ass\",\"fuck\"]", sorted(b1.getJSONArray("_data_")));
    assertNotNull(GmbTestSupport.cache().getString("w2", null));

    // gift code: signed POST, the server's code reaches Unity
    UnityPlayer.clear();
    GmbUnityWrapper.exchangeGiftCode("role1", "CODE1");
    GmbTestSupport.await(() -> !UnityPlayer.messages().isEmpty());
    assertArrayEquals(new String[] {GmbTestSupport.GAME_OBJECT, "OnReceiveExchangeGiftCode", "{\"code\":2003}"},
        UnityPlayer.messages().get(0));
    RecordedRequest gift = null;
    // takeRequest blocks until a request arrives and returns them in arrival order; the loop skips
    // word-server requests until it reaches the gift one.
    for (RecordedRequest r; (r = server.takeRequest()) != null; ) {
      if (r.getPath().equals("/apis/v1/giftcodes")) {
        gift = r;
        break;
      }
    }
    assertEquals("POST", gift.getMethod());
    assertNotNull(gift.getHeader("Authorization"));
    // The body is JSON carrying the role id and the code as given to exchangeGiftCode.
    JSONObject body = new JSONObject(gift.getBody().readUtf8());
    assertEquals("role1", body.getString("roleId"));
    assertEquals("CODE1", body.getString("giftcode"));
    server.shutdown();
  }

  @Test
  public void bucketsThatDifferOnlyInOrderAreOneKey() {
    // The two buckets differ only in the order of their rules and situations.
    BucketBean a = new BucketBean("b2", "b2", Arrays.asList("skip", "split"), Arrays.asList("chat", "guild"), 1, "black", new HashSet<>());
    BucketBean b = new BucketBean("b2", "b2", Arrays.asList("split", "skip"), Arrays.asList("guild", "chat"), 1, "black", new HashSet<>());
    assertEquals(a, b);
    assertEquals(1, new HashSet<>(Arrays.asList(a, b)).size());
  }

  /**
   * Sorting makes the comparison independent of the order in which the cached words are stored.
   */
  private static String sorted(JSONArray array) throws Exception {
    java.util.List<String> list = new java.util.ArrayList<>();
    for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
    java.util.Collections.sort(list);
    return new JSONArray(list).toString();
  }
}
