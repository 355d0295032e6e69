/*
 * Records a pay-category statistics event each time the pay info dialog appears on screen.
 */
package com.miui.cloudservice.hybrid;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatReporter;

class DialogShowListener implements DialogInterface.OnShowListener {
    final PayInfoDialogFragment owner;

    DialogShowListener(PayInfoDialogFragment owner) {
        this.owner = owner;
    }

    public void onShow(DialogInterface dialog) {
        StatReporter.recordEvent("category_pay", "pay_v2_dialog_show");
    }
}
