/*
 * Overrides loadAuthorities to return a new list of two fixed sync authorities: the gallery cloud
 * provider first, then contacts.
 */
package com.miui.cloudservice.ui;

import java.util.ArrayList;
import java.util.List;

public class SyncAuthorityFragment extends SyncAuthorityBase {
    @Override
    protected List<String> loadAuthorities() {
        List<String> authorities = new ArrayList<>();
        authorities.add("com.miui.gallery.cloud.provider");
        authorities.add("com.android.contacts");
        return authorities;
    }
}
