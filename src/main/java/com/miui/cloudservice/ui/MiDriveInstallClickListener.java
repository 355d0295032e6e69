/*
 * Install-button listener: it records the install_midrive event under category_midrive, then hands
 * the click to onInstallClick, which picks the local-APK or market route.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.stat.StatReporter;

class MiDriveInstallClickListener implements View.OnClickListener {

    final MiDriveAutoInstallFragment fragment;

    MiDriveInstallClickListener(MiDriveAutoInstallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        StatReporter.recordEvent(
                "category_midrive",
                "install_midrive");
        fragment.onInstallClick();
    }
}
