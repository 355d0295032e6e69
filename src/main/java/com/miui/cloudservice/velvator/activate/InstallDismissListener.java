/*
 * Dialog button listener that clears the activity's dialog reference and re-enables its buttons
 * when the button is clicked.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.DialogInterface;

class InstallDismissListener implements DialogInterface.OnClickListener {
    final BrivaTorVelvaTorInstallActivity activity;

    InstallDismissListener(BrivaTorVelvaTorInstallActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // It does nothing after the activity is destroyed, which avoids work on dead views.
        if (!this.activity.isDestroyed()) {
            this.activity.dialog = null;
            BrivaTorVelvaTorInstallActivity.setButtonsEnabled(this.activity, true);
            this.activity.isFloatingTheme();
        }
    }
}
