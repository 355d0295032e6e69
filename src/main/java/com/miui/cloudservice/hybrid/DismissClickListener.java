/*
 * Closes the pay info dialog fragment when the close icon it is attached to is clicked.
 */
package com.miui.cloudservice.hybrid;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final PayInfoDialogFragment dialog;

    DismissClickListener(PayInfoDialogFragment dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
