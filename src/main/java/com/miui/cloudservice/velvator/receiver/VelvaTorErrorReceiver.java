/*
 * Turns DOWNLOAD and UPDATE broadcasts into the same master-key notification request the binder's
 * reset and sync make. Checks run in order: an account from ExtraAccountManager must exist, the
 * feature must be supported for it, and the action must be one of the two. A failed check only
 * logs an error.
 */
package com.miui.cloudservice.velvator.receiver;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.notification.AutoSyncNotificationHelper;
import com.miui.cloudservice.security.VelvaTorSupport;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class VelvaTorErrorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        XLogger.log(intent.getAction());
        Account acc = ExtraAccountManager.getXiaomiAccount(context);
        if (acc == null) {
            XLogger.loge("No user login, ignore. ");
        } else if (!VelvaTorSupport.isSupported(context, acc)) {
            XLogger.loge("Velvator unsupported, ignore. ");
        } else {
            if ("com.miui.cloudservice.velvator.DOWNLOAD".equals(action)
                    || "com.miui.cloudservice.velvator.UPDATE".equals(action)) {
                AutoSyncNotificationHelper.showIfDue(context, acc,
                    "BrivaTorUpdateMasterKeyNotification");
            } else {
                // Ignore any other action
                XLogger.loge("ACTION DENIED. ");
            }
        }
    }
}
