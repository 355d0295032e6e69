package com.miui.cloudservice.velvator.activate;

import android.content.Context;

import com.miui.cloudservice.R;
import com.miui.cloudservice.security.LockPatternHelper;

import miui.cloud.common.l;
import miuix.appcompat.app.j;

public class PasswordDialogs {
    interface PasswordDialogCallback {
        void onChoice(int choice);
    }

    public static j createPasswordDialog(Context context, PasswordDialogCallback callback) {
        j.a_2 builder = new j.a_2(context);
        builder.c(R.string.velvator_set_password_title);
        builder.d(R.layout.dialog_velvator_password);
        builder.a(new CancelDialogListener(callback));
        boolean hasPwd = false;
        try {
            // Failure to read the lock state is logged and treated as no password, which picks the
            // two-button layout without choice 2.
            hasPwd = LockPatternHelper.isPasswordSet(context);
        } catch (Exception e) {
            // Unchecked exceptions are rethrown rather than swallowed; only checked ones fall
            // through to the no-password default.
            if (e instanceof RuntimeException) {
                throw ((RuntimeException) e);
            }
            l.c("call hasScreenLockPassword failed", e);
        }
        // Choice values differ by layout: with a password the buttons send 2 and 1; without one
        // they send 1 and 0.
        if (hasPwd) {
            builder.c(R.string.velvator_set_password_positive, new PositiveDialogListener(callback));
            builder.a(R.string.velvator_set_password_negative, new NegativeDialogListener(callback));
        } else {
            builder.c(R.string.velvator_set_password_negative, new ConfirmButtonListener(callback));
            builder.a(R.string.velvator_dialog_cancel, new CancelButtonListener(callback));
        }
        return builder.b();
    }
}
