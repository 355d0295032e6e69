/*
 * The provisioning settings screen. On creation it records an app-create statistic and calls
 * `ClauseSettings.startIfProvisioned`. It then adds a single provisioning fragment to the content
 * area. On tablets it also sets up a title bar and keeps the window open when the user touches
 * outside it.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.ClauseSettings;
import com.miui.cloudservice.util.UiUtils;

import miui.cloud.view.Window;
import miui.os.Build;

public class ProvisionSettingActivity extends miuix.appcompat.app.AppCompatActivity {
    private static final String TAG = "ProvisionActivity";

    /**
     * Uses the fragment's class name as its tag and adds a fragment only if none is found. After
     * recreation the restored fragment is reused instead of being stacked.
     */
    private void showFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = ProvisionFragment.class.getName();
        ProvisionFragment fragment = (ProvisionFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ProvisionFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call and `startIfProvisioned` run before the fragment is added, so both happen on
        // every creation, restored ones included.
        StatReporter.onAppCreate(this);
        ClauseSettings.startIfProvisioned(this);
        showFragment();
        // The branch runs only on tablets, where the window is kept open on outside touches.
        if (Build.IS_TABLET) {
            Log.d(TAG, "tablet, add miui action bar");
            UiUtils.getTitlePaddingTop(this);
            UiUtils.setActionBarTexts(this, getString(R.string.xiaomi_cloud_service), "", null);
            Window.setCloseOnTouchOutside(getWindow(), false);
        }
    }
}
