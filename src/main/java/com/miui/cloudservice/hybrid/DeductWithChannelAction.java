package com.miui.cloudservice.hybrid;

import android.app.Activity;

/**
 * Deducts an order through a chosen channel; the result comes back under request code 107.
 */
public class DeductWithChannelAction implements Runnable {
    final Activity activity;
    final String order;
    final String channel;
    final String extraParams;

    public DeductWithChannelAction(Activity activity, String order, String channel, String extraParams) {
        this.activity = activity;
        this.order = order;
        this.channel = channel;
        this.extraParams = extraParams;
    }

    @Override
    public void run() {
        if (activity != null) {
            PayLauncher.startDeduct(activity, order, channel, extraParams, 107);
        }
    }
}
