/*
 * Collects typed statistic parameters into one HashMap, boxing each value; a repeated key replaces
 * the earlier value.
 */
package com.xiaomi.cloudkit.common.stat;

import java.util.HashMap;
import java.util.Map;

public class MyStatParamImpl implements MyStatParam{

    private Map params = new HashMap();
    @Override
    public void putBoolean(String key, boolean value) {
        params.put(key,value);
    }

    @Override
    public void putDouble(String key, double value) {
        params.put(key,value);
    }

    @Override
    public void putInt(String key, int value) {
        params.put(key,value);
    }

    @Override
    public void putLong(String key, long value) {
        params.put(key,value);
    }

    @Override
    public void putString(String key, String value) {
        params.put(key,value);
    }

    @Override
    public Map<String,Object> toMap() {
        // Returns the live map, not a copy, so later puts show up in it and changes to it affect
        // this object.
        return params;
    }
}
