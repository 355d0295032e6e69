/*
 * Asks for confirmation before undoing an invitation. A click builds a dialog whose positive
 * button goes to ShareDialogClickListener and whose negative button only closes it. The dialog is
 * stored on the fragment so the fragment's onDestroy can dismiss it.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.view.View;

import com.miui.cloudservice.R;

class UndoInvitationClickListener implements View.OnClickListener {
    final InvitationInfoFragment fragment;

    UndoInvitationClickListener(InvitationInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        miuix.appcompat.app.AlertDialog.Builder builder =
                new miuix.appcompat.app.AlertDialog.Builder(fragment.hostActivity);
        builder.setTitle(R.string.share_sdk_btn_undo_invitation_text);
        builder.setMessage(R.string.share_sdk_btn_undo_invitation_confirm_text);
        builder.setPositiveButton(R.string.share_sdk_dialog_confirm,
                new ShareDialogClickListener(this));
        builder.setNegativeButton(R.string.share_sdk_dialog_cancel, null);
        fragment.dialog = builder.create();
        fragment.dialog.show();
    }
}
