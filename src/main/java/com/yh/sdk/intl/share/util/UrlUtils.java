/*
 * Splits query strings into key-value maps and extracts the query part of a URL; neither method
 * URL-decodes anything.
 */
package com.yh.sdk.intl.share.util;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    public static Map<String, String> getKeyValuePair(String queryString) {
        Map<String, String> keyValuePair = new HashMap<>();
        if (queryString == null) {
            return keyValuePair;
        }

        // Example "a=1&b&c=" yields a=1, b="" and c="", because split drops the empty piece after
        // "c="; "a=b=c" keeps only "b", and a repeated key keeps its last value.
        String[] kvGroups = queryString.split("[&]");
        for (String kvGroup : kvGroups) {
            String[] kv = kvGroup.split("[=]");
            if (kv.length > 1) {
                keyValuePair.put(kv[0], kv[1]);
            } else {
                if (!"".equals(kv[0])) {
                    keyValuePair.put(kv[0], "");
                }
            }
        }

        return keyValuePair;
    }

    public static String truncateUrl(String url) {
        url = url.trim();
        // Returns the text between the first and second '?'; no '?', or nothing after it, yields
        // null.
        String[] filters = url.split("[?]");
        if (url.length() > 1 && filters.length > 1 && filters[1] != null) {
            return filters[1];
        }
        return null;
    }
}
