/*
 * Closes the license activity whenever a button of the dialog it is attached to is clicked,
 * whichever button it is.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class LicenseOkListener implements android.content.DialogInterface.OnClickListener {
    final LicenseActivity activity;

    LicenseOkListener(LicenseActivity licenseActivity) {
        activity = licenseActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.finish();
    }
}
