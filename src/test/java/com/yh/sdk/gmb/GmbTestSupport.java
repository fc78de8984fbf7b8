/*
 * Shared helpers for the gmb tests. One opens the MMKV store that holds the word-filter cache and
 * one builds a bucket's JSON. One starts the host activity with both the word backend and the gift
 * backend pointed at one MockWebServer, then repeats the init through the Unity wrapper. One polls
 * a condition while driving the main looper.
 */
package com.yh.sdk.gmb;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.mmkv.MMKV;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.intl.UnityWrapper;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/** Starts the SDK (as a Unity game) with the word and gift servers on a local MockWebServer. */
final class GmbTestSupport {
  static final String GAME_OBJECT = "GmbGame";

  static MMKV cache() {
    return MMKV.mmkvWithID("sdk-GmbWords");
  }

  /**
   * rules, situations and data are raw JSON array contents that are already quoted; a null data
   * leaves out "_data_", e.g. bucket("b1","black","","",1,null) gives
   * {"id":"b1","name":"b1","rules":[],"situations":[],"version":1,"type":"black"}.
   */
  static String bucket(String id, String type, String rules, String situations, int version, String data) {
    return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"rules\":[" + rules + "],\"situations\":["
        + situations + "],\"version\":" + version + ",\"type\":\"" + type + "\""
        + (data == null ? "" : ",\"_data_\":[" + data + "]") + "}";
  }

  static void start(MockWebServer server) {
    String base = server.url("").toString().replaceAll("/$", "");
    String urls = "{\"YHGmbWords\":\"" + base + "\",\"YHGmbGift\":\"" + base + "\"}";
    SdkTestHost.start(urls);
    UnityWrapper.init(GAME_OBJECT, ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY, "en_US", urls);
  }

  /**
   * Tries up to 300 rounds of 50 ms, about 15 s, and returns without failing on timeout; the final
   * idle runs callbacks posted after the last check.
   */
  static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      shadowOf(getMainLooper()).idle();
      Thread.sleep(50);
    }
    shadowOf(getMainLooper()).idle();
  }
}
