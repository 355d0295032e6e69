/*
 * Dialog button listener that cancels the invitation through the fragment of its owning
 * UndoInvitationClickListener, whichever button was pressed.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.DialogInterface;

class ShareDialogClickListener implements DialogInterface.OnClickListener {
    final UndoInvitationClickListener owner;

    ShareDialogClickListener(UndoInvitationClickListener undoInvitationClickListener) {
        owner = undoInvitationClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        owner.fragment.cancelInvitation();
    }
}
