/*
 * Shows BrivaTorSyncItemFragment filling the content area and gives it a background drawable
 * chosen by the launching intent.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatBaseActivity;
import com.miui.cloudservice.util.FragmentUtils;

public class BrivaTorSyncItemActivity extends StatBaseActivity {
    public static final String KEY_BACKGROUND_COLOR = "key_background_color";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is read as a drawable resource id; R.drawable.main_normal_bg is used when it
        // is absent.
        int backgroundId = getIntent().getIntExtra(KEY_BACKGROUND_COLOR, R.drawable.main_normal_bg);
        FragmentUtils.showFragment(getFragmentManager(), android.R.id.content, new BrivaTorSyncItemFragment(
                getResources().getDrawable(backgroundId)));
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getActivityName() {
        return "BrivaTorSyncItemActivity";
    }
}
