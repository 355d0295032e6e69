package com.miui.cloudservice.calllog;

import com.miui.cloudservice.ui.CloudFragmentActivity;

/**
 * Hosts the call log sync settings fragment.
 */
public class CallLogSyncSettingsActivity extends CloudFragmentActivity {
    @Override
    public Class<?> getFragmentClass() {
        return CallLogSyncSettingsFragment.class;
    }

    @Override
    public String getLogTag() {
        return "CallLogSettingsActivity";
    }
}
