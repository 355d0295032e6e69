/*
 * Bridges sync status task events to PrivacyDeniedFragment. On start it shows the progress dialog;
 * on result it dismisses that dialog. If sync is allowed, it records the agreement and navigates
 * when resumed; otherwise it shows the failure dialog.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.util.Log;

import com.miui.cloudservice.privacy.SyncStatusTask.SyncStatusListener;

class PrivacyDeniedTaskCallback implements SyncStatusListener {
    final PrivacyDeniedFragment fragment;

    PrivacyDeniedTaskCallback(final PrivacyDeniedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        Log.d("PrivacyDeniedFragment", "privacy task start");
        this.fragment.showProgressDialog(this.fragment.hostActivity);
    }

    @Override
    public void onResult(boolean allowed) {
        Log.d("PrivacyDeniedFragment", "privacy task finish: " + allowed);
        this.fragment.dismissProgressDialog();

        // The agreement is recorded before navigating, so the next screen sees the reset sync
        // state.
        if (allowed) {
            this.fragment.recordAgreement((Context) this.fragment.hostActivity);
            this.fragment.navigateWhenResumed();
            return;
        }
        this.fragment.showFailedDialog(this.fragment.hostActivity);
    }
}
