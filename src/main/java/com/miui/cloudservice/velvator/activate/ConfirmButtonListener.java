/*
 * Dialog button listener that reports choice 1 to the password dialog callback; PasswordDialogs
 * uses it as the positive button when no screen lock password is set.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.DialogInterface;

final class ConfirmButtonListener implements DialogInterface.OnClickListener {
    final PasswordDialogs.PasswordDialogCallback callback;

    ConfirmButtonListener(PasswordDialogs.PasswordDialogCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        PasswordDialogs.PasswordDialogCallback passwordDialogCallback = this.callback;
        // With no callback, nothing is reported.
        if (passwordDialogCallback != null) {
            passwordDialogCallback.onChoice(1);
        }
    }
}
