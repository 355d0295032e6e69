/*
 * Listener used once the drive app is installed. It records the open_midrive statistics event,
 * launches the app through MiDriveHelper with the fragment's host activity, and then finishes that
 * activity so the guide closes.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.MiDriveHelper;

class MiDriveInstalledClickListener implements View.OnClickListener {

    final MiDriveAutoInstallFragment fragment;

    MiDriveInstalledClickListener(MiDriveAutoInstallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        StatReporter.recordEvent(
                "category_midrive",
                "open_midrive");
        MiDriveHelper.openMiDriveFamily(fragment.hostActivity);
        fragment.hostActivity.finish();
    }
}
