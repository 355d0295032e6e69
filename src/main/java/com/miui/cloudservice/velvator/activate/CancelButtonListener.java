/*
 * Dialog button listener that reports choice 0 to the password dialog callback when clicked; if no
 * callback was given, the click does nothing.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
    final PasswordDialogs.PasswordDialogCallback callback;

    CancelButtonListener(PasswordDialogs.PasswordDialogCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        PasswordDialogs.PasswordDialogCallback passwordDialogCallback = this.callback;
        // The null check lets a dialog be built without a callback.
        if (passwordDialogCallback != null) {
            passwordDialogCallback.onChoice(0);
        }
    }
}
