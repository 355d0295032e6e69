/*
 * Shows RecoveryMethodFragment full-screen with the action bar hidden, reporting its stats name as
 * RecoveryMethodActivity. Each onCreate commits a replace into android.R.id.content, reusing the
 * fragment restored under its tag when there is one.
 */
package com.miui.cloudservice.keychain.ui.activity;

import android.os.Bundle;

import fragments.RecoveryMethodFragment;

import keychainbase.BaseKeychainActivity;

public class RecoveryMethodActivity extends BaseKeychainActivity {

    @Override
    public String getActivityName() {
        return "RecoveryMethodActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        showRecoveryFragment();
    }

    private void showRecoveryFragment() {
        RecoveryMethodFragment fragment = (RecoveryMethodFragment) getSupportFragmentManager().findFragmentByTag(
                "RecoveryMethodFragment");
        if (fragment == null) {
            fragment = new RecoveryMethodFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(
                android.R.id.content, fragment, "RecoveryMethodFragment").commit();
    }
}
