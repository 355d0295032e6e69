/*
 * Hosts a SecurityKeyFragment as the whole screen content: onCreate runs the base setup, then
 * reuses a fragment already registered under the "SecurityKeyFragment" tag, such as one restored
 * after recreation, or creates a new one, and places it in android.R.id.content.
 */
package com.miui.cloudservice.keychain.ui.activity;

import android.os.Bundle;

import base.BaseActivity;
import securitykey.SecurityKeyFragment;

public class SecurityKeyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        showSecurityKeyFragment();
    }

    private void showSecurityKeyFragment() {
        SecurityKeyFragment fragment = (SecurityKeyFragment) getSupportFragmentManager()
                .findFragmentByTag("SecurityKeyFragment");
        if (fragment == null) {
            fragment = new SecurityKeyFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "SecurityKeyFragment")
                .commit();
    }

    @Override
    public String getActivityName() {
        return "SecurityVerificationActivity";
    }
}
