/*
 * Click listener that toggles whether the password field shows its text, restyles the view and
 * puts the cursor after the last character.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.Context;
import android.view.View;

class PasswordVisibilityListener implements View.OnClickListener {
    final Context context;
    final PasswordEditView view;

    PasswordVisibilityListener(PasswordEditView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.view.passwordVisible = !this.view.passwordVisible;
        this.view.refreshStyle(this.context);
        // A selection at the text length places the cursor at the end.
        this.view.input.setSelection(this.view.input.getText().length());
    }
}
