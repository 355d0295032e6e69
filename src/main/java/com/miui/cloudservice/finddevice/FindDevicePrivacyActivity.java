/*
 * Shows FindDevicePrivacyFragment as the whole screen of the activity.
 */
package com.miui.cloudservice.finddevice;

import android.os.Bundle;

import com.miui.cloudservice.util.FragmentUtils;

import miuix.appcompat.app.AppCompatActivity;

/** Find device's privacy page (agreement, policy, withdrawal): hosts FindDevicePrivacyFragment. */
public class FindDevicePrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored fragment is kept instead of being replaced by a new one.
        if (savedInstanceState == null) {
            FragmentUtils.replaceFragment(getSupportFragmentManager(), android.R.id.content, new FindDevicePrivacyFragment());
        }
    }
}
