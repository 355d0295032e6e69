/*
 * Shows MiDriveAutoInstallFragment as the whole content of the activity and reports a fixed page
 * name for statistics.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

public class MiDriveAutoInstallActivity extends StatAppCompatActivity {
    @Override
    public String getPageName() {
        return "MiDriveAutoInstallActivity";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        String name = MiDriveAutoInstallFragment.class.getName();
        // Looks the fragment up by its class-name tag, so after recreation the restored instance
        // is kept and no second copy is added.
        if (((MiDriveAutoInstallFragment) supportFragmentManager.findFragmentByTag(name)) == null) {
            MiDriveAutoInstallFragment miDriveAutoInstallFragment = new MiDriveAutoInstallFragment();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(android.R.id.content, miDriveAutoInstallFragment, name);
            transaction.commit();
        }
    }
}
