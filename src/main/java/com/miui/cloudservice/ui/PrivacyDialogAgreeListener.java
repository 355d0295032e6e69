package com.miui.cloudservice.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that passes its stored policy to the fragment's reject confirmation; the
 * button index is ignored.
 */
class PrivacyDialogAgreeListener implements DialogInterface.OnClickListener {
    final com.miui.cloudservice.privacy.PrivacyPolicy privacy;
    final BrivaTorMainFragment owner;

    PrivacyDialogAgreeListener(BrivaTorMainFragment mainFragment, com.miui.cloudservice.privacy.PrivacyPolicy policy) {
        owner = mainFragment;
        privacy = policy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showPrivacyRejectDialog(privacy);
    }
}
