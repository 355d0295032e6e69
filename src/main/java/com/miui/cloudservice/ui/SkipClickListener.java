package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * The page's next button: reports BUTTON_POSITIVE (go on) to the provisioning fragment.
 */
class SkipClickListener implements View.OnClickListener {
    final ProvisionFragment fragment;

    SkipClickListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onConfirmResult(DialogInterface.BUTTON_POSITIVE);
    }
}
