/*
 * Handles keys for the update dialog, which is built non-cancelable: the back key dismisses it and
 * records a click statistic, and other keys pass through.
 */
package com.miui.cloudservice.notify;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatReporter;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
            StatEvent event = null;
            StatReporter.recordEventWithData("click", event, "600.1.3.1.17230");
            // Returning true consumes the back key so the dialog does not handle it again;
            // returning false lets other keys reach default handling.
            return true;
        } else {
            return false;
        }
    }

}
