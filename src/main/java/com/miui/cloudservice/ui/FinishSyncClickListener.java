/*
 * Handles the finish button of the sync settings page. It reports the activation source and the
 * cloud-service switch state, records policy agreement for each switch that is on outside
 * international builds, then starts the data merge and advances the page.
 */
package com.miui.cloudservice.ui;

import android.util.Log;
import android.view.View;

import com.miui.cloudservice.privacy.AgreePolicyTask;
import com.miui.cloudservice.privacy.PrivacyPolicyStore;
import com.miui.cloudservice.stat.SyncStateStatHelper;

import miui.os.Build;

class FinishSyncClickListener implements View.OnClickListener {

    final BrivaTorSettingsFragment fragment;

    FinishSyncClickListener(BrivaTorSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Log.d("BrivaTorSettingsFragment", "finish brivator sync settings");
        // The activation report runs before the agreements, and both read the preference states.
        fragment.reportActivateSource();
        // This stat is reported on every build type, unlike the agreements below.
        SyncStateStatHelper.reportEnableCloudServiceStat(fragment.cloudServicePref.isChecked(), fragment.activity.getIntent());
        // Agreements are sent only on non-international builds, and each checked preference starts
        // its own task with its own policy type and version string.
        if (!Build.IS_INTERNATIONAL_BUILD) {
            if (fragment.cloudServicePref.isChecked()) {
                AgreePolicyTask providePolicyTask = new AgreePolicyTask(fragment.activity, null, PrivacyPolicyStore.PolicyType.CLOUD_SERVICE, "12.1.0.40");
                providePolicyTask.execute();
            }
            if (fragment.findDevicePref.isChecked()) {
                AgreePolicyTask providePolicyTask = new AgreePolicyTask(fragment.activity, null, PrivacyPolicyStore.PolicyType.FIND_DEVICE, "1.0.0");
                providePolicyTask.execute();
            }
        }
        fragment.startDataMerge();
        fragment.onNextClicked();
    }
}
