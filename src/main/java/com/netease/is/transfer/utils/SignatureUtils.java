/*
 * Builds the parameter map for a token request and signs it with HMAC-SHA256. getTokenParams
 * collects the non-null values into a map sorted by key. genSignature joins any map into a sorted
 * "k=v&k=v" string and returns the lowercase hex MAC, keyed with the secret.
 */
package com.netease.is.transfer.utils;

import org.apache.commons.codec.binary.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {

    /** The token parameters; null values are left out. */
    public static Map<String, String> getTokenParams(String appId, String accessKey, String timestamp, String nonce, String ip) {
        // TreeMap keeps keys in natural order, so the map iterates as accessKey, appId, ip, nonce,
        // timestamp.
        Map<String, String> params = new TreeMap<>();
        putIfNotNull(params, "appId", appId);
        putIfNotNull(params, "accessKey", accessKey);
        putIfNotNull(params, "timestamp", timestamp);
        putIfNotNull(params, "nonce", nonce);
        putIfNotNull(params, "ip", ip);
        return params;
    }

    /**
     * Hex HMAC-SHA256, keyed with the secret key, over "k1=v1&k2=v2..." with the keys sorted.
     */
    public static String genSignature(String secretKey, Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap sorts any input map, and values are joined without URL encoding.
        // For example, {b=2, a=1} signs the text "a=1&b=2".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        // The secret's UTF-8 bytes are used directly as the MAC key.
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Hex.encodeHexString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static void putIfNotNull(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
