/*
 * Confirm-button handler of the stop-share dialog; it reaches the fragment through the owning
 * click listener and calls stopSharing.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.DialogInterface;

class StopShareConfirmListener implements DialogInterface.OnClickListener {
    final StopShareClickListener owner;

    StopShareConfirmListener(StopShareClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.stopSharing();
    }
}
