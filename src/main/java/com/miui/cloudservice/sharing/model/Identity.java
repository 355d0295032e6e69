/*
 * Pairs a search key type with the string value that was searched for.
 */
package com.miui.cloudservice.sharing.model;

public class Identity {
    public final SearchKeyType type;
    public final String value;

    public Identity(SearchKeyType type, String value) {
        this.type = type;
        this.value = value;
    }
}
