/*
 * Dialog button listener that, while the activity is alive, clears its dialog reference,
 * re-enables its buttons and then opens the cancel dialog.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.DialogInterface;

class InstallWaitListener implements DialogInterface.OnClickListener {
    final BrivaTorVelvaTorInstallActivity activity;

    InstallWaitListener(BrivaTorVelvaTorInstallActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // A destroyed activity is given no new dialog.
        if (!this.activity.isDestroyed()) {
            this.activity.dialog = null;
            BrivaTorVelvaTorInstallActivity.setButtonsEnabled(this.activity, true);
            this.activity.showCancelDialog();
        }
    }
}
