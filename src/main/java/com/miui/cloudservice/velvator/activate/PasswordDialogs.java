/*
 * Builds and shows the set-password dialog, choosing its buttons by whether a screen lock password
 * is set, and routes every outcome to one callback as choice 0, 1 or 2.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.Context;

import com.miui.cloudservice.R;
import com.miui.cloudservice.security.LockPatternHelper;

import miui.cloud.common.XLogger;
import miuix.appcompat.app.AlertDialog;

public class PasswordDialogs {
    /**
     * Receives 0 on cancel, 1 from the confirm or negative button, and 2 from the positive button.
     */
    interface PasswordDialogCallback {
        void onChoice(int choice);
    }

    public static AlertDialog createPasswordDialog(Context context, PasswordDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.velvator_set_password_title);
        builder.setView(R.layout.dialog_velvator_password);
        builder.setOnCancelListener(new CancelDialogListener(callback));
        boolean hasPwd = false;
        try {
            hasPwd = LockPatternHelper.isPasswordSet(context);
        } catch (Exception e) {
            // Runtime exceptions propagate, while checked failures are only logged; hasPwd then
            // stays false and the dialog falls back to the confirm and cancel buttons.
            if (e instanceof RuntimeException) {
                throw ((RuntimeException) e);
            }
            XLogger.loge("call hasScreenLockPassword failed", e);
        }
        if (hasPwd) {
            builder.setPositiveButton(R.string.velvator_set_password_positive, new PositiveDialogListener(callback));
            builder.setNegativeButton(R.string.velvator_set_password_negative, new NegativeDialogListener(callback));
        } else {
            builder.setPositiveButton(R.string.velvator_set_password_negative, new ConfirmButtonListener(callback));
            builder.setNegativeButton(R.string.velvator_dialog_cancel, new CancelButtonListener(callback));
        }
        // show() both creates and displays the dialog, and the shown instance is returned.
        return builder.show();
    }
}
