/*
 * Builds a URL query string from a map, encoding keys and values as UTF-8 and joining the pairs in
 * the map's iteration order.
 */
package com.allalin.twixlreader.shared.categories;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class TWXMap {

    private TWXMap() {
    }

    /**
     * k1=v1&k2=v2, URL-encoded; a null value gives an empty one.
     */
    public static String encodeAsQueryString(Map<String, String> map) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The '&' goes before every pair except the first, so an empty map gives an empty
            // string.
            if (result.length() > 0) {
                result.append('&');
            }
            // For example, the key "a b" with the value "x&y" gives "a+b=x%26y".
            result.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return result.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
