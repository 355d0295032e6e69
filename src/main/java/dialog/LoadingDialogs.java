package dialog;

import android.content.Context;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

/**
 * A spinning wait dialog that can't be dismissed by the user.
 */
public class LoadingDialogs {
    public static AlertDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
