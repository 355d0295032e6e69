package com.miui.cloudservice.hybrid;

import android.app.Activity;

/**
 * Signs an automatic deduction through a chosen channel; the result comes back under the request
 * code.
 */
public class SignDeductWithChannelAction implements Runnable {
    final Activity activity;
    final String order;
    final String channel;
    final String extraParams;
    final int requestCode;

    public SignDeductWithChannelAction(Activity activity, String order, String channel, String extraParams,
            int requestCode) {
        this.activity = activity;
        this.order = order;
        this.channel = channel;
        this.extraParams = extraParams;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        if (activity != null) {
            PayLauncher.startSignDeduct(activity, order, channel, extraParams, requestCode);
        }
    }
}
