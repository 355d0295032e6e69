package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * The revoke dialog's revoke button: opens the cloud's page for withdrawing the privacy
 * agreement, in the device's language.
 */
class RevokeClickListener implements DialogInterface.OnClickListener {
    final PrivacyAndAgreementFragment fragment;

    RevokeClickListener(PrivacyAndAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = String.format(PrivacyAndAgreementFragment.revokeUrl, Locale.getDefault().toString());
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
