/*
 * Call-log sync settings page: it inflates the calllog_sync_preferences XML and gives the base
 * fragment a stats page name, one main preference key and one key per SIM. isDualSimLayout returns
 * true unconditionally, so this page always asks for the two-SIM layout.
 */
package com.miui.cloudservice.calllog;

import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.CloudAdvancedSettingsFragment;

public class CallLogSyncSettingsFragment extends CloudAdvancedSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.calllog_sync_preferences, rootKey);
    }

    @Override
    protected String getStatPageName() {
        return "CallLogSyncSettingsFragment";
    }

    @Override
    protected String getMainPreferenceKey() {
        return "pref_key_sync_calllog";
    }

    @Override
    protected String getSim1PreferenceKey() {
        return "pref_key_sync_calllog_1";
    }

    @Override
    protected String getSim2PreferenceKey() {
        return "pref_key_sync_calllog_2";
    }

    @Override
    public boolean isDualSimLayout() {
        return true;
    }
}
