/*
 * Entry activity that picks a route fragment by intent action: "route.from.autofill" gets
 * AutoFillRouteFragment, "route.from.phonemanager" gets PhoneManagerRouteFragment, and any other
 * action, a null one included, finishes at once.
 */
package com.miui.cloudservice.velvator.autofill;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

public class AutoFillSyncSettingsRouteActivity extends StatAppCompatActivity {
    private void showRouteFragment() {
        AutoFillSyncBaseActivity autoFillSyncBaseActivity;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        String action = getIntent().getAction();
        // Calling equals on the constant keeps a null action from throwing.
        if ("route.from.autofill".equals(action)) {
            autoFillSyncBaseActivity = new AutoFillRouteFragment();
        } else if ("route.from.phonemanager".equals(action)) {
            autoFillSyncBaseActivity = new PhoneManagerRouteFragment();
        } else {
            finish();
            return;
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Either fragment fills the content view and is tagged with the base class name.
        transaction.add(android.R.id.content, autoFillSyncBaseActivity, AutoFillSyncBaseActivity.class.getName());
        transaction.commit();
    }

    @Override
    public String getPageName() {
        return AutoFillSyncSettingsRouteActivity.class.getSimpleName();
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On recreation the fragment manager restores the fragment itself, so adding one only on a
        // fresh start avoids a second route run.
        if (bundle == null) {
            showRouteFragment();
        }
    }
}
