/*
 * Hosts the device verification flow as fragments in android.R.id.content with the action bar
 * hidden. The verification fragment is added only on first creation, since a recreated activity
 * gets it back from the fragment manager. showResultFragment swaps in the result fragment. Results
 * from DeviceDetailActivity (request 5) go to the verification fragment: RESULT_OK marks it
 * verified, code 9 with a device id marks that delete as failed, and both refresh its state.
 */
package com.miui.cloudservice.keychain.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.R;

import keychainbase.BaseKeychainActivity;

public class DeviceVerificationActivity extends BaseKeychainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.navigationBarColor));
        if (savedInstanceState == null) {
            showVerificationFragment();
        }
        hideActionBar();
    }

    /**
     * Looks up by tag first so an existing fragment is never replaced by a second copy.
     */
    public void showVerificationFragment() {
        fragments.DeviceVerificationFragment fragment = (fragments.DeviceVerificationFragment) getSupportFragmentManager().findFragmentByTag(
                "E2EEDeviceVerificationFragment");
        if (fragment == null) {
            fragment = new fragments.DeviceVerificationFragment();
            getSupportFragmentManager().beginTransaction().replace(
                    android.R.id.content, fragment, "E2EEDeviceVerificationFragment").commit();
        }
    }

    /**
     * Replaces the content only when no result fragment is already present.
     */
    public void showResultFragment() {
        fragments.DeviceVerificationResultFragment fragment = (fragments.DeviceVerificationResultFragment) getSupportFragmentManager().findFragmentByTag(
                "E2EEDeviceVerificationResultFragment");
        if (fragment == null) {
            fragment = new fragments.DeviceVerificationResultFragment();
            getSupportFragmentManager().beginTransaction().replace(
                    android.R.id.content, fragment, "E2EEDeviceVerificationResultFragment").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            fragments.DeviceVerificationFragment fragment = (fragments.DeviceVerificationFragment) getSupportFragmentManager().findFragmentByTag(
                    "E2EEDeviceVerificationFragment");
            // Without the verification fragment, for instance after the result fragment replaced
            // it, the result is dropped. Codes other than RESULT_OK and 9 change nothing.
            if (fragment == null) {
                return;
            } else if (resultCode == RESULT_OK) {
                fragment.onVerified();
                fragment.refreshState();
            } else if (resultCode == 9 && data != null) {
                String deviceId = data.getStringExtra("delete_failed_dev_id");
                if (!TextUtils.isEmpty(deviceId)) {
                    fragment.markDeleteFailed(deviceId);
                }
                fragment.refreshState();
            }
        }
    }
}
