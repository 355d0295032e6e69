/*
 * Forwards a view click to the invite-member fragment's sendInvitation, with no checks of its own.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.view.View;

class SettingsRefreshClickListener implements View.OnClickListener {
    final InviteShareMemberFragment settingsFragment;

    SettingsRefreshClickListener(InviteShareMemberFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        settingsFragment.sendInvitation();
    }
}
