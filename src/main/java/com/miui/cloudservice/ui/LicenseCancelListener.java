/*
 * Finishes the license activity whenever the dialog it is attached to is cancelled, for example by
 * the back key.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class LicenseCancelListener implements android.content.DialogInterface.OnCancelListener {
    final LicenseActivity activity;

    LicenseCancelListener(LicenseActivity licenseActivity) {
        activity = licenseActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
