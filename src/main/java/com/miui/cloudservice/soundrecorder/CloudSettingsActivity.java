/*
 * Activity that returns SoundRecordSettingsFragment's class from isFloatingTheme and gives a fixed
 * page name string to BrivaTorFragmentActivity.
 */
package com.miui.cloudservice.soundrecorder;

import com.miui.cloudservice.ui.BrivaTorFragmentActivity;

public class CloudSettingsActivity extends BrivaTorFragmentActivity {
    @Override
    public Class<?> isFloatingTheme() {
        return SoundRecordSettingsFragment.class;
    }

    @Override
    public String getPageName() {
        return "CloudSettingsActivity";
    }
}
