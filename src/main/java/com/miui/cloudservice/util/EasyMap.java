/*
 * A HashMap whose easyPut returns the map itself, so puts can be chained.
 */
package com.miui.cloudservice.util;

import java.util.HashMap;

public class EasyMap<K, V> extends HashMap<K, V> {
    public EasyMap<K, V> easyPut(K k, V v) {
        put(k, v);
        return this;
    }
}
