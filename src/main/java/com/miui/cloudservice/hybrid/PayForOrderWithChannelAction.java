/*
 * Starts a payment for an order through PayLauncher, with the channel, the balance flag and the
 * extra parameters. Its result comes back under request code 106.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;

/**
 * Pays an order through a chosen channel; the result comes back under request code 106.
 */
public class PayForOrderWithChannelAction implements Runnable {
    final Activity activity;
    final String order;
    final String channel;
    final boolean useBalance;
    final String extraParams;

    public PayForOrderWithChannelAction(Activity activity, String order, String channel,
            boolean useBalance, String extraParams) {
        this.activity = activity;
        this.order = order;
        this.channel = channel;
        this.useBalance = useBalance;
        this.extraParams = extraParams;
    }

    @Override
    public void run() {
        // The action may run after the page's activity is gone, and then no payment starts.
        if (activity != null) {
            PayLauncher.startPayment(activity, order, channel, useBalance, extraParams, 106);
        }
    }
}
