package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class DeclinePrivacyClickListener implements DialogInterface.OnClickListener {
    final BrivaTorMainFragment owner;

    DeclinePrivacyClickListener(BrivaTorMainFragment mainFragment) {
        owner = mainFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The provision sync status is reported as off before the activity closes.
        com.miui.cloudservice.util.SyncSettingsUtils.notifyProvisionSyncStatusChanged(owner.hostActivity, false);
        owner.hostActivity.finish();
    }
}
