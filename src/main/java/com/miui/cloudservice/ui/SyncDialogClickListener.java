/*
 * Dialog button handler that tells BrivaTorMainFragment to apply the authority action to the given
 * preference, with true and flag 8. The button index is ignored.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class SyncDialogClickListener implements DialogInterface.OnClickListener {
    final BrivaTorMainFragment fragment;
    final BrivaTorSettingPreference preference;

    SyncDialogClickListener(BrivaTorMainFragment fragment, BrivaTorSettingPreference brivaTorSettingPreference) {
        this.fragment = fragment;
        this.preference = brivaTorSettingPreference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.applyAuthorityAction(this.preference, true, 8);
    }
}
