/*
 * A HashMap whose addEntry returns the map itself, so several puts can be chained in one
 * expression.
 */
package com.miui.cloudservice.util;

import java.util.HashMap;

public class ChainedHashMap<K, V> extends HashMap<K, V> {
    public ChainedHashMap<K, V> addEntry(K key, V value) {
        put(key, value);
        return this;
    }
}
