/*
 * Host activity for the autofill sync settings screen: it hands AutoFillSyncSettingsFragment.class
 * to its base class and sets the autofill title.
 */
package com.miui.cloudservice.velvator.autofill;

import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorFragmentActivity;

public class AutoFillSyncSettingsActivity extends BrivaTorFragmentActivity {
    @Override
    public Class<?> isFloatingTheme() {
        return AutoFillSyncSettingsFragment.class;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.sync_page_autofill_title);
    }

    @Override
    public String getPageName() {
        return "AutoFillSyncSettingsActivity";
    }
}
