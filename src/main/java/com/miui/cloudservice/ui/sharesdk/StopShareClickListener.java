/*
 * Click handler for the stop-share button. It builds a confirmation dialog whose confirm button
 * calls the fragment's stopSharing through StopShareConfirmListener, while cancel only closes the
 * dialog. The dialog is stored on the fragment so onDestroy can dismiss it.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.view.View;

import com.miui.cloudservice.R;

import miuix.appcompat.app.AlertDialog;

class StopShareClickListener implements View.OnClickListener {
    final SharingInfoFragment fragment;

    StopShareClickListener(SharingInfoFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.hostActivity);
        dialogBuilder.setTitle(R.string.share_sdk_btn_stop_share_text);
        dialogBuilder.setMessage(R.string.share_sdk_btn_stop_share_confirm_text);
        dialogBuilder.setPositiveButton(R.string.share_sdk_dialog_confirm,
                new StopShareConfirmListener(this));
        dialogBuilder.setNegativeButton(R.string.share_sdk_dialog_cancel, null);
        fragment.dialog = dialogBuilder.create();
        fragment.dialog.show();
    }
}
