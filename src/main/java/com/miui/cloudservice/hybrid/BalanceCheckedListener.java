/*
 * Keeps the pay dialog's confirm button label in step with the balance switch: each time the
 * switch flips, the dialog rebuilds the label from the switch's current state.
 */
package com.miui.cloudservice.hybrid;

import android.widget.Button;
import android.widget.CompoundButton;

import miuix.slidingwidget.widget.SlidingButton;

class BalanceCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final PayInfoDialogFragment owner;
    final Button confirmButton;
    final SlidingButton balanceSwitch;

    BalanceCheckedListener(PayInfoDialogFragment owner, Button confirmButton, SlidingButton balanceSwitch) {
        this.owner = owner;
        this.confirmButton = confirmButton;
        this.balanceSwitch = balanceSwitch;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label shows the amount left to pay, so toggling the switch changes the price shown.
        this.confirmButton.setText(this.owner.buildConfirmButtonText(this.balanceSwitch.isChecked()));
    }
}
