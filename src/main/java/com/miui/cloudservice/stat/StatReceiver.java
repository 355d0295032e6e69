/*
 * Receives broadcast network stat parameters and passes each one to StatReporter according to its
 * type.
 */
package com.miui.cloudservice.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.micloudsdk.stat.NetFailedStatParam;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;

public class StatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the RECEIVE_NET_STAT_PARAM action is handled. The parcelable extra must be a
        // success or failed parameter; anything else, including null, is dropped because
        // instanceof is false for null.
        if (TextUtils.equals(intent.getAction(), "com.miui.cloudservice.action.RECEIVE_NET_STAT_PARAM")) {
            Parcelable stateParam = intent.getParcelableExtra("net_stat_param");
            if (stateParam instanceof NetSuccessStatParam) {
                StatReporter.recordNetSuccess((NetSuccessStatParam) stateParam);
            } else if (stateParam instanceof NetFailedStatParam) {
                StatReporter.recordNetFailed((NetFailedStatParam) stateParam);
            }
        }
    }
}
