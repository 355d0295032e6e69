/*
 * A HashMap whose put can be chained, such as new FluentMap().with("a",1).with("b",2).
 */
package net.jalvovia.util;

import java.util.HashMap;

public class FluentMap<K, V> extends HashMap<K, V> {

    public FluentMap<K, V> with(K k, V v) {
        put(k, v);
        return this;
    }
}
