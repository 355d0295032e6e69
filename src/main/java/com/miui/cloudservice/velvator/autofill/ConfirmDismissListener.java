/*
 * Clears the settings fragment's dialog field whenever the confirmation closes, by either button
 * or otherwise, so onDestroy will not dismiss it again.
 */
package com.miui.cloudservice.velvator.autofill;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnDismissListener {
    final AutoFillSyncSettingsFragment fragment;

    ConfirmDismissListener(AutoFillSyncSettingsFragment autoFillSyncSettingsFragment) {
        this.fragment = autoFillSyncSettingsFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.fragment.dialog = null;
    }
}
