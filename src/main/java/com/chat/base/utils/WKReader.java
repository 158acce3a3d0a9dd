package com.chat.base.utils;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Null-tolerant helpers for collections and JSON values.
 */
public class WKReader {
    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static String stringValue(JSONObject json, String key) {
        // A missing key, a JSON null and a null object all give an empty string.
        if (json == null || !json.has(key) || json.isNull(key)) return "";
        return json.optString(key);
    }
}
