package com.miui.cloudservice.hybrid;

import android.app.Activity;

import vendor.payment.client.PaymentManager;

/**
 * Asks the payment app for the channels of a payment type; they come back under the request code.
 */
public class RequestChannelsAction implements Runnable {
    final Activity activity;
    final PaymentManager.ChannelType type;
    final int requestCode;
    final String marketType;
    final long fee;

    public RequestChannelsAction(Activity activity, PaymentManager.ChannelType type, int requestCode,
            String marketType, long fee) {
        this.activity = activity;
        this.type = type;
        this.requestCode = requestCode;
        this.marketType = marketType;
        this.fee = fee;
    }

    @Override
    public void run() {
        if (activity != null) {
            PayLauncher.startPaymentWithListener(activity, type, marketType, fee, requestCode);
        }
    }
}
