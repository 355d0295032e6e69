/*
 * Posts a named notification at most once per 24 hours, and only when the account's key is
 * present. A missing key instead turns off automatic sync for one authority on that account. The
 * last post time is read from and written through VelvaTorSupport, so the throttle holds across
 * calls.
 */
package com.miui.cloudservice.notification;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.security.VelvaTorSupport;

import miui.cloud.common.XLogger;

public class AutoSyncNotificationHelper {
    public static void showIfDue(Context context, Account account, String tag) {
        // Returning here leaves the stored time untouched, so a missing key never uses up the
        // daily slot.
        if (!checkKeyInstalled(context, account)) {
            return;
        }

        long lastNotifyTimeMillis = VelvaTorSupport.getPush1LastShowTime(context);
        long now = System.currentTimeMillis();
        // at most once a day
        if (Math.abs(now - lastNotifyTimeMillis) < 86400000L) {
            XLogger.log("not enough time since last show notification, ignore. ");
        } else {
            NotificationCenter.showNotificationNoExtras(context, tag);
            // The time is stored whether or not NotificationCenter actually posted, since
            // showNotification returns nothing to check.
            VelvaTorSupport.setPush1LastShowTime(context, now);
        }
    }

    public static boolean checkKeyInstalled(Context context, Account account) {
        // A VelvaTorFactory object is built for this account on every call, and a null key counts
        // as not installed.
        final boolean keyInstalled = VelvaTorFactory.create(context, account).getKey() != null;
        if (!keyInstalled) {
            XLogger.log("No key installed, turn sync state off.");
            ContentResolver.setSyncAutomatically(account, "miui.autofill", false);
        }
        return keyInstalled;
    }
}
