/*
 * Converts between org.json trees and plain Java maps and lists, and turns maps into HTTP
 * name-value pairs. toMap and fromJsonValue call each other recursively to unwrap nested objects
 * and arrays. toJsonValue does the opposite walk. firstValues collapses a map that holds several
 * values per key.
 */
package net.jalvovia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns null for null input. Nested objects become maps and arrays become lists at any
     * depth.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, fromJsonValue(jsonObject.opt(key)));
        }
        return result;
    }

    public static List<NameValuePair> toNameValuePairs(Map<String, String> mapParams) {
        if (mapParams == null) {
            return null;
        }

        List<NameValuePair> result = new ArrayList<NameValuePair>();
        Set<Map.Entry<String, String>> set = mapParams.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            // A null value becomes an empty string, so each map entry still yields one pair.
            if (value == null) {
                value = "";
            }
            result.add(new BasicNameValuePair(key, value));
        }

        return result;
    }

    /**
     * Lists become JSONArrays and maps become JSONObjects, recursively. Any other value, including
     * null, is returned unchanged.
     */
    public static Object toJsonValue(Object value) {
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            JSONArray ja = new JSONArray();
            for (Object o : list) {
                ja.put(toJsonValue(o));
            }

            return ja;
        }

        if (value instanceof Map) {
            JSONObject jo = new JSONObject();
            Map<String, Object> map = (Map<String, Object>) value;
            Set<String> set = map.keySet();
            for (String key : set) {
                try {
                    jo.put(key, toJsonValue(map.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jo;
        }

        return value;
    }

    private static Object fromJsonValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }


        if (value instanceof JSONArray) {
            JSONArray ja = (JSONArray) value;
            int size = ja.length();
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < size; i++) {
                list.add(fromJsonValue(ja.opt(i)));
            }
            return list;
        }


        // JSON's null sentinel becomes Java null, so callers never receive JSONObject.NULL.
        if (value == JSONObject.NULL) {
            return null;
        }

        return value;
    }

    /**
     * Example: {"a":["x","y"],"b":[]} gives {"a":"x"}. Entries with a null key or a null or empty
     * list are skipped, and null input gives an empty map.
     */
    public static Map<String, String> firstValues(Map<String, List<String>> multiValues) {

        Map<String, String> result = new HashMap<String, String>();

        if (multiValues != null) {
            for (Map.Entry<String, List<String>> entry : multiValues.entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                if (key != null && values != null && values.size() > 0) {
                    result.put(key, values.get(0));
                }
            }
        }

        return result;
    }

}
