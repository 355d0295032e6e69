/*
 * Reports choice 0 to the password dialog callback when the dialog is cancelled, so dismissing it
 * by back or outside touch counts the same as the cancel button.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final PasswordDialogs.PasswordDialogCallback callback;

    CancelDialogListener(PasswordDialogs.PasswordDialogCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        PasswordDialogs.PasswordDialogCallback passwordDialogCallback = this.callback;
        // It is skipped when no callback was given.
        if (passwordDialogCallback != null) {
            passwordDialogCallback.onChoice(0);
        }
    }
}
