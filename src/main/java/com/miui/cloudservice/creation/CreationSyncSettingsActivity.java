package com.miui.cloudservice.creation;

import T2.BaseSyncSettingsActivity;

import D1.CreationSyncSettingsFragment;

/**
 * Settings screen whose content is supplied by the fragment class returned below; the activity
 * adds only its name.
 */
public class CreationSyncSettingsActivity extends BaseSyncSettingsActivity {
    @Override
    public String getActivityName() {
        return "CreationSyncSettingsActivity";
    }

    @Override // T2.BaseSyncSettingsActivity
    public Class getFragmentClass() {
        return CreationSyncSettingsFragment.class;
    }
}
