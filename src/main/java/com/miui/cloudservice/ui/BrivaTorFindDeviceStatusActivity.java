/*
 * Shows the find-device status page by putting a new FindDeviceStatusFragment into the window's
 * content area when the screen is first created.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;

import com.miui.cloudservice.util.FragmentUtils;

import miuix.appcompat.app.AppCompatActivity;

/** The find-device status screen (main screen, Settings search): hosts FindDeviceStatusFragment. */
public class BrivaTorFindDeviceStatusActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the system has already re-created the fragment, so adding it only on a
        // fresh start keeps a second copy from stacking.
        if (savedInstanceState == null) {
            FragmentUtils.replaceFragment(getSupportFragmentManager(), android.R.id.content,
                    FindDeviceStatusFragment.newInstance());
        }
    }
}
