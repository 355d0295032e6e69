// Stand-in for the stats SDK's event parameters: typed values by name, in insertion order.
package com.xiaomi.stat;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MiStatParams {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public Map<String, Object> getParams() {
        return values;
    }

    public String toJsonString() {
        return new JSONObject(values).toString();
    }
}
