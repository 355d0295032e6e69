/*
 * Dialog button handler that finishes the share-location activity it holds, regardless of which
 * button was pressed.
 */
package com.miui.cloudservice.hybrid;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final ShareLocationHybridActivity activity;

    FinishClickListener(ShareLocationHybridActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
