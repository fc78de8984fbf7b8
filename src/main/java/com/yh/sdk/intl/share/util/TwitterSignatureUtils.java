/*
 * Produces OAuth 1.0 HMAC-SHA1 request signatures and Authorization header values. The public
 * generateSignature merges request and OAuth parameters into a sorted, percent-encoded signature
 * base string, signs it with a key built from the consumer and token secrets, and Base64-encodes
 * the digest. makeAuthorization formats a parameter map as the header. All encoding goes through
 * EncodeUtils.percentEncode.
 */
package com.yh.sdk.intl.share.util;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TwitterSignatureUtils {

    public static String makeAuthorization(Map<String, Object> oauthParam) {

        StringBuilder authorization = new StringBuilder();
        authorization.append("OAuth ");
        // Entries appear in the map's own iteration order, and each value is turned into text with
        // toString, so a null value throws. Example: {oauth_nonce="a b"} gives OAuth
        // oauth_nonce="a%20b".
        for (String key : oauthParam.keySet()) {
            String value = oauthParam.get(key).toString();

            authorization.append(EncodeUtils.percentEncode(key));
            authorization.append('=');
            authorization.append('"');
            authorization.append(EncodeUtils.percentEncode(value));
            authorization.append('"');
            authorization.append(',');
            authorization.append(' ');
        }

        // Strips the trailing ", " left by the last entry; with an empty map these two deletions
        // would cut into the "OAuth " prefix instead.
        authorization.deleteCharAt(authorization.length() - 1);
        authorization.deleteCharAt(authorization.length() - 1);

        return authorization.toString();
    }

    public static String generateSignature(String httpMethod, String url, Map<String, Object> httpParam,
                                           Map<String, Object> oauthParam1, Map<String, Object> oauthParam2,
                                           String consumerSecret, String tokenSecret) {

        String baseString = getBaseString(httpMethod, url, httpParam, oauthParam1, oauthParam2);
        return generateSignature(baseString, consumerSecret, tokenSecret);
    }

    private static String generateSignature(String baseString, String consumerSecret, String tokenSecret) {
        byte[] result = null;

        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec keySpec;

            // Without a token secret the key keeps its trailing ampersand: consumer secret "cs"
            // gives key "cs&", and with token secret "ts" it is "cs&ts".
            if (tokenSecret == null) {
                String key = EncodeUtils.percentEncode(consumerSecret) + '&';
                keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            } else {
                String key = EncodeUtils.percentEncode(consumerSecret) + '&' + EncodeUtils.percentEncode(tokenSecret);
                keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            }

            mac.init(keySpec);
            result = mac.doFinal(baseString.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return EncodeUtils.base64Encode(result);
    }

    private static String getBaseString(String httpMethod, String url, Map<String, Object> httpParam,
                                        Map<String, Object> oauthParam1, Map<String, Object> oauthParam2) {

        // TreeMap orders parameters by their encoded keys; if the same key appears in more than
        // one map the later map wins, so oauthParam2 overrides oauthParam1, which overrides
        // httpParam.
        Map<String, String> all = new TreeMap<>();
        if (httpParam != null) {
            for (String key : httpParam.keySet()) {
                String value = httpParam.get(key).toString();
                all.put(EncodeUtils.percentEncode(key), EncodeUtils.percentEncode(value));
            }
        }
        if (oauthParam1 != null) {
            for (String key : oauthParam1.keySet()) {
                String value = oauthParam1.get(key).toString();
                all.put(EncodeUtils.percentEncode(key), EncodeUtils.percentEncode(value));
            }
        }
        if (oauthParam2 != null) {
            for (String key : oauthParam2.keySet()) {
                String value = oauthParam2.get(key).toString();
                all.put(EncodeUtils.percentEncode(key), EncodeUtils.percentEncode(value));
            }
        }

        StringBuilder paramString = new StringBuilder();
        for (String key : all.keySet()) {
            paramString.append(key);
            paramString.append('=');
            paramString.append(all.get(key));
            paramString.append('&');
        }
        // Guards the empty case, so no parameters yield an empty parameter section.
        if (paramString.length() > 0) {
            paramString.deleteCharAt(paramString.length() - 1);
        }

        return httpMethod.toUpperCase() + '&' + EncodeUtils.percentEncode(url)
                + '&' + EncodeUtils.percentEncode(paramString.toString());
    }
}
