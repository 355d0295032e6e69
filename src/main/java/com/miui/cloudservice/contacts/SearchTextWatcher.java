/*
 * Passes the search box's text to the picker fragment after each change, as a filter keyword.
 */
package com.miui.cloudservice.contacts;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact picker by what is typed in its search box.
 */
class SearchTextWatcher implements TextWatcher {
    private final ContactPickerFragment fragment;

    SearchTextWatcher(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Leading and trailing spaces are dropped, so typing "  ann " filters by "ann".
        fragment.setSearchKeyword(s.toString().trim());
    }
}
