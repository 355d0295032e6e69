/*
 * Dialog button listener that reports choice 1 to the password dialog callback; PasswordDialogs
 * uses it as the negative button when a screen lock password is set.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.DialogInterface;

final class NegativeDialogListener implements DialogInterface.OnClickListener {
    final PasswordDialogs.PasswordDialogCallback callback;

    NegativeDialogListener(PasswordDialogs.PasswordDialogCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        PasswordDialogs.PasswordDialogCallback passwordDialogCallback = this.callback;
        // A null callback makes the click a no-op.
        if (passwordDialogCallback != null) {
            passwordDialogCallback.onChoice(1);
        }
    }
}
