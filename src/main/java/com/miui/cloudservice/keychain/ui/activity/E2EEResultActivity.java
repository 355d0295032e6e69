/*
 * Shows E2EEResultFragment full-screen with the action bar hidden. Unlike the verification screen,
 * it commits the replace on every onCreate, reusing a fragment restored under its tag or creating
 * a new one.
 */
package com.miui.cloudservice.keychain.ui.activity;

import android.os.Bundle;

import keychainbase.BaseKeychainActivity;

public class E2EEResultActivity extends BaseKeychainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        showResultFragment();
    }

    private void showResultFragment() {
        fragments.E2EEResultFragment fragment = (fragments.E2EEResultFragment) getSupportFragmentManager().findFragmentByTag(
                "E2EEResultFragment");
        if (fragment == null) {
            fragment = new fragments.E2EEResultFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(
                android.R.id.content, fragment, "E2EEResultFragment").commit();
    }

    @Override
    public String getActivityName() {
        return "E2EEResultActivity";
    }
}
