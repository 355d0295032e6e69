/*
 * Enables the fragment's authorize button only while the agreement checkbox is checked. It ignores
 * other buttons and does nothing before onCreateView has set authorizeButton.
 */
package com.miui.cloudservice.ui;

import android.widget.CompoundButton;

class PrivacyAgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PrivacyDeniedFragment fragment;

    PrivacyAgreeCheckListener(final PrivacyDeniedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView != this.fragment.agreeCheckBox || this.fragment.authorizeButton == null) {
            return;
        }
        this.fragment.authorizeButton.setEnabled(isChecked);
    }
}
