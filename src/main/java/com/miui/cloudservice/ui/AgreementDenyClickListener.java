/*
 * Forwards a click on the denial screen's action button to the listener the fragment captured from
 * its activity, or logs an error when none was captured.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import miui.cloud.common.XLogger;

class AgreementDenyClickListener implements View.OnClickListener {
    final AgreementDenyFragment fragment;

    AgreementDenyClickListener(AgreementDenyFragment agreementDenyFragment) {
        this.fragment = agreementDenyFragment;
    }

    @Override
    public void onClick(View v) {
        // The field is read at click time, so it reflects whatever onAttach stored, including
        // null.
        if (this.fragment.permissionListener != null) {
            this.fragment.permissionListener.onAgreementDenied();
        } else {
            XLogger.info("AgreementDenyFragment", "Critical error: no requestPermissionListener set! Don't your container Activity implement RequestPermissionListener?");
        }
    }
}
