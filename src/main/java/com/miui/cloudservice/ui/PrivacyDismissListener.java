package com.miui.cloudservice.ui;

import android.content.DialogInterface;

/**
 * Once the revoke dialog is gone, its count-down stops and the fragment forgets the dialog.
 */
class PrivacyDismissListener implements DialogInterface.OnDismissListener {
    final PrivacyAndAgreementFragment fragment;

    PrivacyDismissListener(PrivacyAndAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.cancelCountDown();
        fragment.dialog = null;
    }
}
