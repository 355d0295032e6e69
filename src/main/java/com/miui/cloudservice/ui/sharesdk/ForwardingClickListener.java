/*
 * Click listener that asks the InvitationInfoFragment to send the invitation again, whichever view
 * was clicked.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.view.View;

class ForwardingClickListener implements View.OnClickListener {
    final InvitationInfoFragment target;

    ForwardingClickListener(InvitationInfoFragment invitationInfoFragment) {
        this.target = invitationInfoFragment;
    }

    @Override
    public void onClick(View view) {
        target.resendInvitation();
    }
}
