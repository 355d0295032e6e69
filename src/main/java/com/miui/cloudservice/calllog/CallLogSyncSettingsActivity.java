/*
 * Call-log sync settings screen: it hands the base activity the CallLogSyncSettingsFragment class
 * and a fixed page name.
 */
package com.miui.cloudservice.calllog;

import com.miui.cloudservice.ui.BrivaTorFragmentActivity;

public class CallLogSyncSettingsActivity extends BrivaTorFragmentActivity {
    @Override
    public Class<?> isFloatingTheme() {
        return CallLogSyncSettingsFragment.class;
    }

    @Override
    public String getPageName() {
        return "CallLogSettingsActivity";
    }
}
