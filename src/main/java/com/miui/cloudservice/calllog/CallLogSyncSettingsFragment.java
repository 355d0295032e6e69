package com.miui.cloudservice.calllog;

import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.CloudAdvancedSettingsFragment;

/**
 * Call log sync settings with a per-SIM switch for each of two SIMs.
 */
public class CallLogSyncSettingsFragment extends CloudAdvancedSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.calllog_sync_preferences, rootKey);
    }

    @Override
    protected String getLogTag() {
        return "CallLogSyncSettingsFragment";
    }

    /**
     * The SIM keys below extend this key with _1 and _2.
     */
    @Override
    protected String getSyncPreferenceKey() {
        return "pref_key_sync_calllog";
    }

    @Override
    protected int getSim1IconResId() {
        return R.drawable.icon_sim1;
    }

    @Override
    protected String getSim1PreferenceKey() {
        return "pref_key_sync_calllog_1";
    }

    @Override
    protected int getSim2IconResId() {
        return R.drawable.icon_sim2;
    }

    @Override
    protected String getSim2PreferenceKey() {
        return "pref_key_sync_calllog_2";
    }

    /**
     * Enables the SIM 1 and SIM 2 preferences defined below.
     */
    @Override
    public boolean supportsDualSim() {
        return true;
    }
}
