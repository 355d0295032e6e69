/*
 * Plugs the shared sync settings fragment into the base sync settings activity under a fixed
 * activity name.
 */
package com.miui.cloudservice.creation;

import settings.BaseSyncSettingsActivity;

import settings.SyncSettingsFragment;

public class CreationSyncSettingsActivity extends BaseSyncSettingsActivity {
    @Override
    public String getActivityName() {
        return "CreationSyncSettingsActivity";
    }

    @Override
    public Class getFragmentClass() {
        return SyncSettingsFragment.class;
    }
}
