/*
 * Settings screen that titles the toolbar and places E2EESettingFragment in the content area on
 * every onCreate, reusing a fragment restored under its tag. launchForSource starts it with the
 * caller's source in key_added_enter_source, the same extra ExitAccountActivity sets.
 */
package com.miui.cloudservice.keychain.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;

import fragments.E2EESettingFragment;

import keychainbase.BaseKeychainActivity;

public class E2EESettingActivity extends BaseKeychainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getResources().getString(R.string.e2eeSettingTitle));
        showSettingFragment();
    }

    private void showSettingFragment() {
        E2EESettingFragment fragment = (E2EESettingFragment) getSupportFragmentManager().findFragmentByTag(
                "E2EESettingFragment");
        if (fragment == null) {
            fragment = new E2EESettingFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(
                android.R.id.content, fragment, "E2EESettingFragment").commit();
    }

    @Override
    public String getActivityName() {
        return "E2EESettingActivity";
    }

    /**
     * A plain start, so no result comes back to the caller.
     */
    public static void launchForSource(Activity activity, String source) {
        Intent intent = new Intent(activity, E2EESettingActivity.class);
        intent.putExtra("key_added_enter_source", source);
        activity.startActivity(intent);
    }
}
