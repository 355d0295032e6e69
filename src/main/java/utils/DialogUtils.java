package utils;

import android.app.Activity;

import com.miui.cloudservice.R;

import jsbridge.DismissListener;

import miuix.appcompat.app.AlertDialog;

/**
 * Dialogs of the hybrid pages.
 */
public class DialogUtils {
    /**
     * Tells that the page could not sign the account in; closing the dialog asks to close the page.
     */
    public static void showLoginFailedDialog(Activity activity, DismissListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.hybrid_login_failed)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onDismissRequested())
                .show();
    }
}
