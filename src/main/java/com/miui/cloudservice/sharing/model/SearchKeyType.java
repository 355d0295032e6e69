/*
 * Enumerates the kinds of key a user search can use, each with a string label.
 */
package com.miui.cloudservice.sharing.model;

public enum SearchKeyType {
    XIAOMI_ID("Mid"),
    PHONE("Phone"),
    SEARCH_RESULT("SearchResult");

    public final String label;

    SearchKeyType(String label) {
        this.label = label;
    }
}
