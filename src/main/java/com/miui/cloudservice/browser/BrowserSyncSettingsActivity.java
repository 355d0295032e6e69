package com.miui.cloudservice.browser;

import T2.BaseSyncSettingsActivity;

import y1.BrowserSyncSettingsFragment;

/**
 * Settings screen whose content is supplied by the fragment class returned below; the activity
 * adds only its name.
 */
public class BrowserSyncSettingsActivity extends BaseSyncSettingsActivity {
    @Override
    public String getActivityName() {
        return "BrowserSyncSettingsActivity";
    }

    @Override // T2.BaseSyncSettingsActivity
    public Class getFragmentClass() {
        return BrowserSyncSettingsFragment.class;
    }
}
