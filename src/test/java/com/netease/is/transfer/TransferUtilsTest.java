/*
 * Runs the transfer helpers against a local MockWebServer and checks each call's HTTP method,
 * path, forwarded payload and the signature fields added to it. A dynamic proxy implements the
 * servlet request, answering only header lookups and the remote address. Responses are queued
 * before each call and read back with takeRequest in the same order.
 */
package com.netease.is.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.is.transfer.constant.HttpClientResponse;
import com.netease.is.transfer.utils.IpUtils;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each transfer call reaches the remote service with the caller IP, token params and signed token. */
public class TransferUtilsTest {
  // HMAC-SHA256("sk1", "accessKey=ak1&appId=app1&ip=10.0.0.5&nonce=n1&timestamp=1700000000000")
  private static final String TOKEN = "95e35d9377bc1f8aa243d8d107df8e2087b529ab8383bcad0a2e0911d056d312";

  /**
   * JUnit makes one test instance per test method, so each test gets its own server, started in
   * setUp and shut down in tearDown.
   */
  private final MockWebServer server = new MockWebServer();
  private String domain;

  @Before
  public void setUp() throws Exception {
    server.start();
    // The trailing slash is dropped so that appended paths such as /api/v1/d/t do not start with a
    // double slash.
    domain = server.url("").toString().replaceAll("/$", "");
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  private static HttpServletRequest request(String forwardedFor, String remoteAddr) {
    Map<String, String> headers = new HashMap<>();
    headers.put("appId", "app1");
    headers.put("X-Forwarded-For", forwardedFor);
    // Any other method called on this request returns null.
    return (HttpServletRequest) Proxy.newProxyInstance(TransferUtilsTest.class.getClassLoader(),
        new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
          // a[0] is the header name; unknown names, or a header stored as null, yield null.
          if (m.getName().equals("getHeader")) return headers.get(a[0]);
          if (m.getName().equals("getRemoteAddr")) return remoteAddr;
          return null;
        });
  }

  private static String b64(String s) {
    return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  private static JSONObject fromB64(String s) {
    return JSON.parseObject(new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8));
  }

  /**
   * appId, accessKey, nonce, timestamp and ip are fixed, so every successful call must carry the
   * same precomputed token.
   */
  private static void assertSigned(JSONObject body, String ip, String token) {
    assertEquals("app1", body.getString("appId"));
    assertEquals("ak1", body.getString("accessKey"));
    assertEquals("1700000000000", body.getString("timestamp"));
    assertEquals("n1", body.getString("nonce"));
    assertEquals(ip, body.getString("ip"));
    assertEquals(token, body.getString("token"));
  }

  @Test
  public void eachTransferReachesServiceWithSignedToken() throws Exception {
    // Four responses for the four calls, answered in queue order.
    for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("{\"code\":1}"));
    HttpServletRequest req = request("10.0.0.5, 10.0.0.1", "127.0.0.9");

    JSONObject msg = new JSONObject();
    msg.put("msg", "hi");
    HttpClientResponse r = (HttpClientResponse) TransferUtils.transferDoubtfulMsg(
        domain, "sk1", "ak1", 1700000000000L, "n1", msg, req);
    assertEquals(Integer.valueOf(200), r.getCode());
    assertEquals("{\"code\":1}", r.getBody());
    RecordedRequest rec = server.takeRequest();
    assertEquals("POST /api/v1/d/t HTTP/1.1", rec.getRequestLine());
    // The JSON payload goes out as the POST body, with the signature fields merged beside msg.
    JSONObject body = JSON.parseObject(rec.getBody().readUtf8());
    assertEquals("hi", body.getString("msg"));
    assertSigned(body, "10.0.0.5", TOKEN);

    TransferUtils.stargetyCallBack(domain, "sk1", "ak1", 1700000000000L, "n1", b64("{\"u\":1}"), req);
    rec = server.takeRequest();
    assertEquals("POST /api/v1/a/us/t HTTP/1.1", rec.getRequestLine());
    // This payload arrives Base64-encoded in the body, so it is decoded before its fields are
    // checked.
    body = fromB64(rec.getBody().readUtf8());
    assertEquals(1, body.getIntValue("u"));
    assertSigned(body, "10.0.0.5", TOKEN);

    TransferUtils.strategyDistribute(domain, "sk1", "ak1", 1700000000000L, "n1", b64("{\"s\":2}"), req);
    rec = server.takeRequest();
    assertEquals("GET", rec.getMethod());
    assertEquals("/api/v1/s/t", rec.getRequestUrl().encodedPath());
    // GET calls carry the Base64 payload in query parameter a instead of a body.
    body = fromB64(rec.getRequestUrl().queryParameter("a"));
    assertEquals(2, body.getIntValue("s"));
    assertSigned(body, "10.0.0.5", TOKEN);

    r = (HttpClientResponse) TransferUtils.hotPatchingswitch(
        domain, "sk1", "ak1", 1700000000000L, "n1", b64("{\"h\":3}"), req);
    assertEquals("{\"code\":1}", r.getBody());
    rec = server.takeRequest();
    assertEquals("/api/v1/a/s/t", rec.getRequestUrl().encodedPath());
    assertSigned(fromB64(rec.getRequestUrl().queryParameter("a")), "10.0.0.5", TOKEN);
  }

  @Test
  public void invalidPayloadIpFallbacksAndErrorStatus() throws Exception {
    // empty or null payloads never reach the service
    assertNull(TransferUtils.transferDoubtfulMsg(domain, "sk1", "ak1", 1L, "n1", new JSONObject(),
        request(null, "10.0.0.5")));
    assertNull(TransferUtils.transferDoubtfulMsg(domain, "sk1", "ak1", 1L, "n1", null,
        request(null, "10.0.0.5")));
    // A count of zero shows that the empty and the null payload were both dropped before any
    // request was made.
    assertEquals(0, server.getRequestCount());

    // "unknown" proxy header falls back to the remote address
    server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
    JSONObject msg = new JSONObject();
    msg.put("m", 1);
    // An X-Forwarded-For of unknown falls back to the remote address. The 500 status still comes
    // back as a response carrying the code and body.
    HttpClientResponse r = (HttpClientResponse) TransferUtils.transferDoubtfulMsg(
        domain, "sk1", "ak1", 1700000000000L, "n1", msg, request("unknown", "10.0.0.5"));
    assertEquals(Integer.valueOf(500), r.getCode());
    assertEquals("down", r.getBody());
    assertSigned(JSON.parseObject(server.takeRequest().getBody().readUtf8()), "10.0.0.5", TOKEN);

    // IPv6 literals such as ::1 count as addresses.
    assertTrue(IpUtils.isIP("::1"));
    assertFalse(IpUtils.isIP("bogus"));
  }
}
