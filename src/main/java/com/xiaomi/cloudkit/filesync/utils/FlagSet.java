/*
 * Holds a set of flags whose add and remove return true only when the set switches between empty
 * and non-empty.
 */
package com.xiaomi.cloudkit.filesync.utils;

import java.util.HashSet;
import java.util.Set;

public class FlagSet<ElemType> {

    private final Set elements;

    public FlagSet() {
        this.elements = new HashSet();
    }

    public boolean isEmpty() {
        return this.elements.isEmpty();
    }

    private static boolean isEmptyTransition(int origSize, int newSize) {
        // True when the size changed and one side is zero. Adding to an empty set (0→1) gives
        // true, 1→2 gives false, and a duplicate add (1→1) gives false. The long product avoids
        // int overflow.
        return origSize != newSize && ((long) origSize) * ((long) newSize) == 0;
    }

    public boolean add(ElemType elem) {
        int origSize = this.elements.size();
        this.elements.add(elem);
        return isEmptyTransition(origSize, this.elements.size());
    }

    public int size() {
        return this.elements.size();
    }

    public boolean remove(ElemType elem) {
        int origSize = this.elements.size();
        this.elements.remove(elem);
        return isEmptyTransition(origSize, this.elements.size());
    }
}
