/*
 * Editor action listener for the search input that starts an online search for the typed text,
 * calling the controller's callback directly.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ContactSearchController controller;

    SearchEditorActionListener(ContactSearchController contactSearchController) {
        this.controller = contactSearchController;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only action id 3 with non-empty text is handled; anything else returns false so the
        // default handling goes on.
        if (actionId != 3 || TextUtils.isEmpty(v.getText())) {
            return false;
        }
        String query = v.getText().toString();
        controller.callback.onSearchOnline(query);
        return true;
    }
}
