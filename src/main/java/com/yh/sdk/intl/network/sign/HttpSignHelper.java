/*
 * Builds a signed Authorization header value for an HTTP request. Both public entry points
 * assemble one newline-separated canonical string in a fixed order: method, host with optional
 * port, resource path, sorted query pairs, sorted headers whose names start with "x-yh-", then a
 * body part. They differ only in that body part: sign appends a Base64 SHA-1 digest of the body,
 * while signEncodeBody appends the body bytes decoded as text. The string is signed with HMAC-SHA1
 * using the SDK app key, or the native key when the first x-yh-appid header value equals the
 * native app id.
 */
package com.yh.sdk.intl.network.sign;

import android.net.Uri;

import com.yh.sdk.common.util.CipherUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.jni.YHCoreJNI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class HttpSignHelper {

  /**
   * Wraps the Base64 signature, so a signature "abc=" becomes "YH abc=".
   */
  private static final String AUTHORIZATION_FORMAT_TEXT = "YH %s";
  /**
   * Appended in place of a body digest when the body is null or zero-length, so those two cases
   * sign identically.
   */
  private static final String EMPTY_BODY_DIGEST = "2jmj7l5rSw0yVb/vlWAYkK/YBwk=";

  /**
   * The order of the append calls defines the canonical string: moving any step or changing a
   * separator gives a different signature for the same request.
   */
  public static String sign(
      String httpMethod,
      String url,
      String resourcePath,
      Map<String, List<String>> headers,
      byte[] bodyContent) {
    Uri uri = Uri.parse(url);
    StringBuilder builder = new StringBuilder();
    appendVerb(builder, httpMethod);
    appendHost(builder, uri);
    appendApi(builder, resourcePath);
    appendQuery(builder, uri);
    appendHeader(builder, headers);
    appendBody(builder, bodyContent);
    // Default key, replaced only when the first x-yh-appid header value equals
    // YHCoreJNI.getAppId(). Any further values of that header are ignored.
    String appKey = YHSDK.sharedInstance().getAppKey();
    if (headers != null) {
      List<String> values = headers.get("x-yh-appid");
      if (values != null && !values.isEmpty()) {
        String headerAppId = values.get(0);
        if (YHCoreJNI.getAppId().equals(headerAppId)) {
          appKey = YHCoreJNI.getAppKey();
        }
      }
    }
    // The key goes through base64Decode before keying the HMAC, so appKey must hold Base64 text
    // rather than raw key bytes.
    String signature = CipherUtils.getHmacSha1Base64String(builder.toString(), CipherUtils.base64Decode(appKey));
    return String.format(AUTHORIZATION_FORMAT_TEXT, signature);
  }

  /**
   * Builds the same canonical string as sign, except that the last part is the body text itself
   * rather than its digest.
   */
  public static String signEncodeBody(String httpMethod, String url, String resourcePath, Map<String, List<String>> headers, byte[] bodyContent) {
    Uri uri = Uri.parse(url);
    StringBuilder builder = new StringBuilder();
    appendVerb(builder, httpMethod);
    appendHost(builder, uri);
    appendApi(builder, resourcePath);
    appendQuery(builder, uri);
    appendHeader(builder, headers);
    appendEncodeBody(builder, bodyContent);
    String appKey = YHSDK.sharedInstance().getAppKey();
    if (headers != null) {
      List<String> values = headers.get("x-yh-appid");
      if (values != null && !values.isEmpty()) {
        String headerAppId = values.get(0);
        if (YHCoreJNI.getAppId().equals(headerAppId)) {
          appKey = YHCoreJNI.getAppKey();
        }
      }
    }
    String signature = CipherUtils.getHmacSha1Base64String(
        builder.toString(),
        CipherUtils.base64Decode(appKey)
    );
    return String.format(AUTHORIZATION_FORMAT_TEXT, signature);
  }

  private static void appendVerb(StringBuilder builder, String verb) {
    builder.append(verb);
    builder.append("\n");
  }

  private static void appendHost(StringBuilder builder, Uri uri) {
    builder.append(uri.getHost());
    builder.append((uri.getPort() != -1) ? (":" + uri.getPort()) : "");
    builder.append("\n");
  }

  private static void appendApi(StringBuilder builder, String resourcePath) {
    builder.append(resourcePath);
    builder.append("\n");
  }

  private static void appendQuery(StringBuilder builder, Uri uri) {
    // Each query name expands to all of its values, so "?b=2&a=1&a=0" yields "a=0&a=1&b=2". A URL
    // with no query still adds an empty line.
    String s = commonSortKeyValue(
        uri.getQueryParameterNames(),
        uri::getQueryParameters,
        "%s=%s",
        "&"
    );
    builder.append(s);
    builder.append("\n");
  }

  private static void appendHeader(StringBuilder builder, Map<String, List<String>> headers) {
    // Stays null when no header qualifies, so commonSortKeyValue returns "" and the header section
    // is an empty line.
    Map<String, List<String>> signHeaders = null;
    if (headers != null) {
      for (String key : headers.keySet()) {
        // The prefix match is case-sensitive, so a header named "X-YH-AppId" is left out of the
        // signature.
        if (key != null && key.startsWith("x-yh-")) {
          if (signHeaders == null) {
            signHeaders = new HashMap<>();
          }
          signHeaders.put(key, headers.get(key));
        }
      }
    }

    // Header entries are joined by newlines, and a header with several values becomes several
    // "key:value" lines.
    builder.append(commonSortKeyValue(
        (signHeaders != null) ? signHeaders.keySet() : null,
        signHeaders != null ? signHeaders::get : null,
        "%s:%s",
        "\n"
    ));
    builder.append("\n");
  }

  /**
   * The bytes are decoded with the platform default charset, which is UTF-8 on Android. No newline
   * follows, because the body is the last part.
   */
  private static void appendEncodeBody(StringBuilder builder, byte[] bodyContent) {
    if (bodyContent == null || bodyContent.length == 0) {
      builder.append(EMPTY_BODY_DIGEST);
    } else {
      builder.append(new String(bodyContent));
    }
  }

  private static void appendBody(StringBuilder builder, byte[] bodyContent) {
    if (bodyContent == null || bodyContent.length == 0) {
      builder.append(EMPTY_BODY_DIGEST);
    } else {
      builder.append(CipherUtils.getSha1Base64String(bodyContent));
    }
  }

  /**
   * Orders keys by String.compareTo, which is case-sensitive with uppercase first, and renders
   * each pair through format, joined by delimiter. A key with a null or empty value list renders
   * once with an empty value, and multiple values are sorted too. For example, {b:[y,x], a:[]}
   * with "%s=%s" and "&" gives "a=&b=x&b=y". Returns "" for a null or empty key set.
   */
  public static String commonSortKeyValue(
      Set<String> keySet,
      Function<String, List<String>> valueRemapping,
      String format,
      String delimiter) {
    if (keySet == null || keySet.isEmpty()) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    Set<String> sortedSet = new TreeSet<>(String::compareTo);
    sortedSet.addAll(keySet);
    Iterator<String> iterator = sortedSet.iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();
      if (key == null) {
        continue;
      }
      List<String> valueList = null;
      if (valueRemapping != null) {
        valueList = valueRemapping.apply(key);
      }
      if (valueList == null || valueList.isEmpty()) {
        builder.append(String.format(format, key, ""));
      } else if (valueList.size() > 1) {
        List<String> values = new ArrayList<>(valueList);
        Collections.sort(values);
        Iterator<String> iteratorOfValue = values.iterator();
        while (iteratorOfValue.hasNext()) {
          builder.append(String.format(format, key, iteratorOfValue.next()));
          if (iteratorOfValue.hasNext()) {
            builder.append(delimiter);
          }
        }
      } else {
        builder.append(String.format(format, key, valueList.get(0)));
      }
      // The delimiter goes between keys only, never after the last one.
      if (iterator.hasNext()) {
        builder.append(delimiter);
      }
    }
    return builder.toString();
  }

  /**
   * A one-method function type, so a method reference such as uri::getQueryParameters or a map's
   * get can supply the values for a key.
   */
  public interface Function<I, O> {
    O apply(I input);
  }
}
