/*
 * Wraps a HashSet; add and remove report only whether the set switched between empty and
 * non-empty.
 */
package com.xiaomi.cloudkit.dbsync.utils;

import java.util.HashSet;
import java.util.Set;

public class FlagSet<ElemType> {
    private final Set elements ;

    /**
     * True when the sizes differ and one of them is zero: 0→1 or 1→0 gives true, while 1→2 or a
     * duplicate add gives false. The long cast keeps the product from overflowing.
     */
    private static boolean isEmptinessChanged(int sizeBeforeAdded, int sizeAfterAdded) {
        if (sizeBeforeAdded != sizeAfterAdded && (long) sizeBeforeAdded * sizeAfterAdded == 0L) {
             return true;
        } else {
            return false ;
        }
    }

    public FlagSet() {
        this.elements = new HashSet<>() ;
    }
    public boolean add(ElemType elem) {
        int originalSize = this.elements.size() ;
        this.elements.add(elem) ;
        return isEmptinessChanged(originalSize,this.elements.size()) ;
    }
    public boolean isEmpty() {
        return this.elements.isEmpty() ;
    }
    public boolean remove(ElemType elem) {
        int originalSize = this.elements.size() ;
        this.elements.remove(elem) ;
        return isEmptinessChanged(originalSize, this.elements.size()) ;
    }

}
