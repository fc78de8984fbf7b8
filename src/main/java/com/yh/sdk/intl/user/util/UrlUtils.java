/*
 * Splits query strings into key-value maps and extracts a URL's query part; values are kept
 * without percent-decoding.
 */
package com.yh.sdk.intl.user.util;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    public static Map<String, String> getKeyValuePair(String queryString) {
        Map<String, String> values = new HashMap<>();
        if (queryString == null) {
            return values;
        }
        // "a=1&b&=x" gives a→1, b→"" and ""→x; empty pairs are skipped, a later duplicate key
        // wins, and text after a second '=' is dropped.
        String[] pairs = queryString.split("[&]");

        for (String pair : pairs) {
            String[] param = pair.split("[=]");
            if (param.length > 1) {
                values.put(param[0], param[1]);
            } else if (!param[0].isEmpty()) {
                values.put(param[0], "");
            }
        }
        return values;
    }

    /**
     * Returns the text between the first and second '?', or null if there is none, so "p?x=1"
     * gives "x=1".
     */
    public static String truncateUrl(String url) {
        url = url.trim();
        String result = null;
        String[] parts = url.split("[?]");
        if (url.length() > 1 && parts.length > 1 && parts[1] != null) {
            result = parts[1];
        }
        return result;
    }
}
