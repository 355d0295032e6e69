/*
 * Records a notification-cancel timer event through StatReporter, using the name sent in the
 * extra_stat_name extra as its value. A broadcast without that name, or with an empty one, records
 * nothing.
 */
package com.miui.cloudservice.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.stat.StatReporter;

public class BrivaTorStatDeleteIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String name = intent.getStringExtra("extra_stat_name");
        if (TextUtils.isEmpty(name)) {
            return;
        }

        StatReporter.recordTimerEvent("key_notification_cancel", name);
    }
}
