/*
 * Cancel listener for the install activity's dialog that drops the dialog reference and re-enables
 * the activity's buttons.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnCancelListener {
    final BrivaTorVelvaTorInstallActivity activity;

    InstallCancelListener(BrivaTorVelvaTorInstallActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        // This is skipped once the activity is destroyed, so a late cancel never touches its
        // views.
        if (!this.activity.isDestroyed()) {
            this.activity.dialog = null;
            BrivaTorVelvaTorInstallActivity.setButtonsEnabled(this.activity, true);
            this.activity.isFloatingTheme();
        }
    }
}
