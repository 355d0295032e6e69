/*
 * Starts payment when the dialog's confirm button is pressed. It takes the checked channel and the
 * balance switch state, passes both as options to the payment handler together with the order,
 * records a statistics event and closes the dialog.
 */
package com.miui.cloudservice.hybrid;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.miui.cloudservice.hybrid.PayOrderInfo.PayChannel;
import com.miui.cloudservice.provider.PayResultCallback;

import vendor.payment.client.PaymentHandler;
import vendor.payment.client.PaymentManager;

import miuix.slidingwidget.widget.SlidingButton;

class PayConfirmClickListener implements View.OnClickListener {
    final PayInfoDialogFragment owner;
    final ListView channelList;
    final SlidingButton balanceSwitch;
    final boolean balanceAvailable;

    PayConfirmClickListener(PayInfoDialogFragment owner, ListView list, SlidingButton btn, boolean balance) {
        this.owner = owner;
        this.channelList = list;
        this.balanceSwitch = btn;
        this.balanceAvailable = balance;
    }

    public void onClick(View v) {
        // With no channels there is nothing to index, so the click does nothing and the dialog
        // stays open.
        if (this.owner.orderInfo.channels.isEmpty()) {
            return;
        }
        // The list rows map one to one onto orderInfo.channels, so the checked row position picks
        // the channel type.
        String channel = this.owner.orderInfo.channels.get(this.channelList.getCheckedItemPosition()).type;
        boolean useBalance = this.balanceSwitch.isChecked();
        PaymentHandler handler = PaymentManager.getInstance(this.owner.getActivity());
        Bundle options = new Bundle();
        options.putBoolean("useBalance", useBalance);
        options.putString("channel", channel);
        PayResultCallback callback = new PayResultCallback(this.owner.getActivity());
        handler.payForOrder(this.owner.getActivity(), 105, this.owner.order, callback, options);
        // balanceAvailable is whether the balance row was shown at all, while useBalance is the
        // switch state at click time.
        this.owner.reportConfirm(channel, this.balanceAvailable, useBalance);
        this.owner.dismiss();
    }
}
