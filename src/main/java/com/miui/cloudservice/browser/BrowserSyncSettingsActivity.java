/*
 * Plugs the shared sync settings fragment into the base sync settings activity under a fixed
 * activity name.
 */
package com.miui.cloudservice.browser;

import settings.BaseSyncSettingsActivity;

import settings.SyncSettingsFragment;

public class BrowserSyncSettingsActivity extends BaseSyncSettingsActivity {
    @Override
    public String getActivityName() {
        return "BrowserSyncSettingsActivity";
    }

    @Override
    public Class getFragmentClass() {
        return SyncSettingsFragment.class;
    }
}
