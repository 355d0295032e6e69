package com.miui.cloudservice.keychain.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.CloudServiceResources;

import fragments.E2EESettingFragment;

import keychainbase.BaseKeychainActivity;

public class E2EESettingActivity extends BaseKeychainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getResources().getString(CloudServiceResources.e2eeSettingTitle));
        showSettingFragment();
    }

    private void showSettingFragment() {
        E2EESettingFragment fragment = (E2EESettingFragment) getSupportFragmentManager().g0(
                "E2EESettingFragment");
        if (fragment == null) {
            fragment = new E2EESettingFragment();
        }
        getSupportFragmentManager().l().o(
                android.R.id.content, fragment, "E2EESettingFragment").g();
    }

    @Override
    public String getActivityName() {
        return "E2EESettingActivity";
    }

    /**
     * The source extra lets callers record where the settings screen was opened from.
     */
    public static void launchForSource(Activity activity, String source) {
        Intent intent = new Intent(activity, E2EESettingActivity.class);
        intent.putExtra("key_added_enter_source", source);
        activity.startActivity(intent);
    }
}
