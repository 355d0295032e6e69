/*
 * Serializes a String array to JSON array text; for example {"a","b"} gives ["a","b"]. A null
 * array throws IllegalArgumentException.
 */
package com.xiaomi.cloudkit.filesync.utils;

import org.json.JSONArray;

public class JsonUtils {
    public static String arrayToJson(final String[] array) {
        ArgumentCheckUtils.checkNotNull(array, "Array is null.");
        JSONArray jsonArray = new JSONArray();
        for (String element : array) {
            jsonArray.put(element);
        }
        return jsonArray.toString();
    }
}
