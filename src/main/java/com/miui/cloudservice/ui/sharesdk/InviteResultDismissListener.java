/*
 * Dialog button listener that finishes the result activity for any button it is attached to; the
 * which argument is ignored.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.DialogInterface;

class InviteResultDismissListener implements DialogInterface.OnClickListener {
    final InviteResultActivity activity;

    InviteResultDismissListener(InviteResultActivity activity) {
        this.activity =  activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
