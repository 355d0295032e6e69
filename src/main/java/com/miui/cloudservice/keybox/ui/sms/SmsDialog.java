/*
 * Shows a dialog asking whether to resend the SMS code and reports the user's choice through
 * Callback.
 */
package com.miui.cloudservice.keybox.ui.sms;

import android.content.Context;

import com.miui.cloudservice.R;

import miuix.appcompat.app.AlertDialog;

/**
 * Asks whether to send the SMS code again.
 */
class SmsDialog {
    interface Callback {
        void onCancel();

        void onResend();

        void onDismiss();
    }

    /**
     * A button click also dismisses the dialog, so onDismiss follows onResend or onCancel. When
     * cancelable, a back press calls only onDismiss, since no cancel listener is set.
     */
    void show(Context context, boolean cancelable, Callback callback) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.smsResendTitle)
                .setMessage(R.string.smsResendMessage)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.smsResend, (d, w) -> callback.onResend())
                .setNegativeButton(R.string.cancel, (d, w) -> callback.onCancel())
                .setOnDismissListener(d -> callback.onDismiss())
                .show();
    }
}
