/*
 * Wraps an integer flag value, where any nonzero value counts as set.
 */
package com.miui.cloudservice.sync.flag;

public class FlagState {
    private int value;

    public FlagState(int value) {
        this.value = value;
    }
    
    public boolean isSet() {
        return this.value != 0;
    }
}
