/*
 * Builds OAuth 1.0-style request pieces: an Authorization header string from OAuth parameters, and
 * an HMAC-SHA1 signature. generateSignature first turns all parameters into one sorted,
 * percent-encoded base string with getBaseString. It then keys the MAC with the encoded consumer
 * and token secrets and returns the Base64 digest. All encoding goes through
 * EncodeUtils.percentEncode.
 */
package com.yh.sdk.intl.user.util;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TwitterSignatureUtils {

    /**
     * Pairs appear in the map's iteration order, each as key="value" with both sides
     * percent-encoded; the two deletes strip the trailing ", ", so {a=1, b=2} gives OAuth a="1",
     * b="2".
     */
    public static String makeAuthorization(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("OAuth ");
        for (String key : params.keySet()) {
            String value = params.get(key).toString();
            builder.append(EncodeUtils.percentEncode(key));
            builder.append('=');
            builder.append('\"');
            builder.append(EncodeUtils.percentEncode(value));
            builder.append('\"');
            builder.append(',');
            builder.append(' ');
        }

        builder.deleteCharAt(builder.length() - 1);
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public static String generateSignature(String method, String url, Map<String, Object> oauthParams, Map<String, Object> getParams, Map<String, Object> postParams, String consumerSecret, String oauthTokenSecret) {
        String baseString = getBaseString(method, url, oauthParams, getParams, postParams);
        return generateSignature(baseString, consumerSecret, oauthTokenSecret);
    }

    private static String generateSignature(String baseString, String consumerSecret, String oauthTokenSecret) {
        SecretKeySpec secretKey = null;
        byte[] rawHashBytes = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // Without a token secret the key still ends in '&', because the signing key is
            // consumerSecret&tokenSecret with an empty second half.
            if (oauthTokenSecret == null) {
                String key = EncodeUtils.percentEncode(consumerSecret) + '&';
                secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            } else {
                String key = EncodeUtils.percentEncode(consumerSecret) + '&' + EncodeUtils.percentEncode(oauthTokenSecret);
                secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            }

            mac.init(secretKey);
            rawHashBytes = mac.doFinal(baseString.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 20-byte HMAC-SHA1 digest gives 28 Base64 characters, with no line break (NO_WRAP).
        return EncodeUtils.base64Encode(rawHashBytes);
    }

    private static String getBaseString(String method, String url, Map<String, Object> oauthParams, Map<String, Object> getParams, Map<String, Object> postParams) {
        // The TreeMap sorts by encoded key in String order; a key found in several maps keeps the
        // last value put, so post values override get values, which override oauth values.
        Map<String, String> requestParams = new TreeMap<>();
        if (oauthParams != null) {
            for (String key : oauthParams.keySet()) {
                String value = oauthParams.get(key).toString();
                requestParams.put(EncodeUtils.percentEncode(key), EncodeUtils.percentEncode(value));
            }
        }
        if (getParams != null) {
            for (String key : getParams.keySet()) {
                String value = getParams.get(key).toString();
                requestParams.put(EncodeUtils.percentEncode(key), EncodeUtils.percentEncode(value));
            }
        }
        if (postParams != null) {
            for (String key : postParams.keySet()) {
                String value = postParams.get(key).toString();
                requestParams.put(EncodeUtils.percentEncode(key), EncodeUtils.percentEncode(value));
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String key : requestParams.keySet()) {
            builder.append(key);
            builder.append('=');
            builder.append(requestParams.get(key));
            builder.append('&');
        }
        // The guard stops an empty parameter set from deleting a character that is not there.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        String parameter = builder.toString();
        // The joined parameters are encoded a second time, so a=1&b=x%20y becomes
        // a%3D1%26b%3Dx%2520y, and the method is upper-cased, so "post" becomes POST.
        return method.toUpperCase() + '&' + EncodeUtils.percentEncode(url) + '&' + EncodeUtils.percentEncode(parameter);
    }
}
