/*
 * Text watcher that ignores the callbacks before and during an edit. After each edit it passes the
 * search box's text, trimmed, to ContactSearchController.onQueryChanged.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands what is typed in the search box to the contact search.
 */
class SearchTextWatcher implements TextWatcher {
    private final ContactSearchController controller;

    SearchTextWatcher(ContactSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes "  ann " and "ann" the same query.
        controller.onQueryChanged(s.toString().trim());
    }
}
