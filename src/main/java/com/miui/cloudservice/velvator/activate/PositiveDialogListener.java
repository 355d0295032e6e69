/*
 * Dialog button listener that reports choice 2, the only source of that value among these
 * listeners, and is used as the positive button when a screen lock password exists.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.DialogInterface;

final class PositiveDialogListener implements DialogInterface.OnClickListener {
    final PasswordDialogs.PasswordDialogCallback callback;

    PositiveDialogListener(PasswordDialogs.PasswordDialogCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        PasswordDialogs.PasswordDialogCallback passwordDialogCallback = this.callback;
        // With no callback, nothing happens.
        if (passwordDialogCallback != null) {
            passwordDialogCallback.onChoice(2);
        }
    }
}
