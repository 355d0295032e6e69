/*
 * Activity for the SMS sync settings: the base activity gets MmsSyncSettingsFragment's class from
 * isFloatingTheme and a fixed page name.
 */
package com.miui.cloudservice.mms;

import com.miui.cloudservice.ui.BrivaTorFragmentActivity;

public class MmsSyncSettingsActivity extends BrivaTorFragmentActivity {

    @Override
    public Class<?> isFloatingTheme() {
        return MmsSyncSettingsFragment.class;
    }

    @Override
    public String getPageName() {
        return "MmsSyncSettingsActivity";
    }
}
