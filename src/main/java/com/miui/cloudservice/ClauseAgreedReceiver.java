/*
 * One-shot receiver for the clause-agreed broadcast that CloudApp registers. On that action it
 * records agreement, starts stat reporting and unregisters itself, so later broadcasts reach
 * nothing.
 */
package com.miui.cloudservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.ClauseSettings;

import miui.cloud.common.XLogger;

class ClauseAgreedReceiver extends BroadcastReceiver {
    final CloudApp app;

    ClauseAgreedReceiver(CloudApp app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "com.miui.clause_agreed")) {
            XLogger.logd("clause agreed");
            ClauseSettings.setClauseAgreed(context);
            StatReporter.onAppCreate(context);
            // Unregistering last means the agreement and stats are already set before the receiver
            // goes away.
            context.unregisterReceiver(this);
        }
    }
}
