/*
 * Builds a progress dialog showing the message that back cannot cancel; the caller must show and
 * dismiss it.
 */
package dialogs;

import android.content.Context;

import miuix.appcompat.app.ProgressDialog;

public class DialogFactory {
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
