/*
 * Builds dialogs that record a stat event each time they are shown, when a dialog key is set.
 */
package base;

import android.content.Context;

import com.miui.cloudservice.stat.StatHelper;

import miuix.appcompat.app.AlertDialog;

/**
 * A dialog builder that counts each show of the dialog under its stat key.
 */
public class DialogBuilder extends AlertDialog.Builder {
    private String dialogKey;

    public DialogBuilder(Context context) {
        super(context);
    }

    public DialogBuilder setDialogKey(String key) {
        this.dialogKey = key;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (dialogKey != null) {
            // The key is copied, so a later setDialogKey does not change the key that an already
            // created dialog records.
            String key = dialogKey;
            dialog.setOnShowListener(d -> StatHelper.recordDialogEvent(key, "show"));
        }
        return dialog;
    }
}
