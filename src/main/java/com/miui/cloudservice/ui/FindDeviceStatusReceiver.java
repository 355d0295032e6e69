/*
 * Calls the fragment's refreshStatus for every status-changed broadcast it is registered for, so
 * the switches follow changes the fragment did not make itself.
 */
package com.miui.cloudservice.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FindDeviceStatusReceiver extends BroadcastReceiver {
    final FindDeviceStatusFragment fragment;

    FindDeviceStatusReceiver(final FindDeviceStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.fragment.refreshStatus();
    }
}
