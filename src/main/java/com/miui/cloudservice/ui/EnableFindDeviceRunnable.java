/*
 * Finishes the find-device step for a ContinueClickListener. It records whether the switch is on,
 * opens find-device asynchronously when it is, saves the choice, and closes the activity with
 * RESULT_OK.
 */
package com.miui.cloudservice.ui;

import android.app.Activity;
import android.util.Log;

import com.miui.cloudservice.stat.StatReporter;

import miui.cloud.finddevice.FindDeviceStatusManager;

class EnableFindDeviceRunnable implements Runnable {

    final ContinueClickListener fragment;

    EnableFindDeviceRunnable(ContinueClickListener continueClickListener) {
        fragment = continueClickListener;
    }

    @Override
    public void run() {
        StatReporter.recordEventWithLabel("category_provision", "fd_proceed", fragment.fragment.findDeviceSwitch.isChecked() ? "value_positive" : "value_negative");
        if (fragment.fragment.findDeviceSwitch.isChecked()) {
            Log.d("EnableFindDeviceSettingsFragment", "open find device");
            FindDeviceStatusManager findDeviceManager = FindDeviceStatusManager.obtain(fragment.fragment.hostActivity);
            findDeviceManager.asyncOpen();
            findDeviceManager.release();
        }

        // The choice is saved whether the switch is on or off, so an off choice is stored too.
        EnableFindDeviceSettingsFragment.saveFindDeviceState(fragment.fragment.hostActivity, fragment.fragment.findDeviceSwitch.isChecked());
        fragment.fragment.getActivity().setResult(Activity.RESULT_OK);
        fragment.fragment.getActivity().finish();
    }
}
