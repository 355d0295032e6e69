package com.miui.cloudservice.velvator.receiver;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.notification.AutoSyncNotificationHelper;
import com.miui.cloudservice.security.VelvaTorSupport;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.l;

public class VelvaTorErrorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        l.a(intent.getAction());
        Account acc = ExtraAccountManager.getXiaomiAccount(context);
        if (acc == null) {
            l.c("No user login, ignore. ");
        } else if (!VelvaTorSupport.isSupported(context, acc)) {
            l.c("Velvator unsupported, ignore. ");
        } else {
            if ("com.miui.cloudservice.velvator.DOWNLOAD".equals(action)
                    || "com.miui.cloudservice.velvator.UPDATE".equals(action)) {
                AutoSyncNotificationHelper.showIfDue(context, acc,
                    "BrivaTorUpdateMasterKeyNotification");
            } else {
                // Ignore any other action
                l.c("ACTION DENIED. ");
            }
        }
    }
}
