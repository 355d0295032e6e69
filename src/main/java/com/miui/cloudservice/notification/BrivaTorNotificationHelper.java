/*
 * Maps each supported notification name to a creator, then shows and cancels notifications through
 * the system NotificationManager. showNotification resolves the creator and drops unknown or
 * rate-limited names. It then picks an id, posts the built notification, marks it notified,
 * remembers name to id and records a show stat. The cancel methods depend on that remembered
 * name-to-id map, and a counter shared by all names hands out ids. All of this state is static and
 * lives for the process.
 */
package com.miui.cloudservice.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

public class BrivaTorNotificationHelper {
    private static final String TAG = "BrivaTorNotificationHelper";

    /**
     * Keys are the names callers pass to showNotification; a name missing here is never shown.
     */
    private static Map<String, BrivaTorNotificationBase.BrivaTorNotificationCreator> mSupportNotificationMap = 
        new HashMap<String, BrivaTorNotificationBase.BrivaTorNotificationCreator>();

    private static Map<String, Integer> mShowingNotifyIdMap;
    /**
     * Next id handed to a name without a fixed or remembered id. It starts at 0 and only
     * increases, even after cancels.
     */
    private static int mNotificationId;

    static {
        Log.v(TAG, "register brivator notification");
        mSupportNotificationMap.put("BrivaTorDependWifiNotification", 
                new BrivaTorDependWifiNotification.Creator());
        mSupportNotificationMap.put("BrivaTorAlertMasterNotification", 
                new BrivaTorAlertMasterNotification.Creator());
        mSupportNotificationMap.put("BrivaTorAlertSubNotification", 
                new BrivaTorAlertSubNotification.Creator());
        mSupportNotificationMap.put("BrivaTorBannerNotification", 
                new BrivaTorBannerNotification.Creator());
        mSupportNotificationMap.put("BrivaTorCheckSimNotification", 
                new BrivaTorCheckSimNotification.Creator());
        mSupportNotificationMap.put("BrivaTorConfusionNotification", 
                new BrivaTorConfusionNotification.Creator());
        mSupportNotificationMap.put("BrivaTorDataInTransferNotification", 
                new BrivaTorDataInTransferNotification.Creator());
        mSupportNotificationMap.put("BrivaTorMemberRenewalNotification", 
                new BrivaTorMemberRenewalNotification.Creator());
        mSupportNotificationMap.put("BrivaTorQuotaWarningNotification", 
                new BrivaTorQuotaWarningNotification.Creator());
        mSupportNotificationMap.put("BrivaTorMasterDependWifiNotification", 
                new BrivaTorMasterDependWifiNotification.Creator());
        mSupportNotificationMap.put("BrivaTorBatteryLowNotification", 
                new BrivaTorBatteryLowNotification.Creator());
        mSupportNotificationMap.put("BrivaTorMemoryLowNotification", 
                new BrivaTorMemoryLowNotification.Creator());
        mSupportNotificationMap.put("BrivaTorSyncWithOffNotification", 
                new BrivaTorSyncWithOffNotification.Creator());
        mSupportNotificationMap.put("BrivaTorMultiUserErrorNotification", 
                new BrivaTorMultiUserErrorNotification.Creator());
        mSupportNotificationMap.put("BrivaTorDirtyDataNotification",
                new BrivaTorDirtyDataNotification.Creator());
        mSupportNotificationMap.put("BrivaTorPrivacyNotification",
               new BrivaTorPrivacyNotification.Creator());
        // Filled after all creators are registered, in the same static block.
        mShowingNotifyIdMap = new HashMap<String, Integer>();
        mNotificationId = 0;
    }

    private static BrivaTorNotificationBase create(Context context, String notifyName, Bundle extra) {
        BrivaTorNotificationBase notification = null;
        // An unknown name yields null, which showNotification treats as "do not show".
        if (mSupportNotificationMap != null && mSupportNotificationMap.containsKey(notifyName)) {
            notification = mSupportNotificationMap.get(notifyName).create(context, extra);
        } else {
            Log.d(TAG, "notification name not contains in map when create");
        }
        return notification;
    }

    public static void showNotification(Context context, String notifyName) {
        showNotification(context, notifyName, null);
    }

    public static void showNotification(Context context, String notifyName, Bundle extra) {
        Log.v(TAG, "showNotification: " + notifyName);

        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        BrivaTorNotificationBase notification = create(context, notifyName, extra);

        if (notification == null) {
            Log.d(TAG, "showNotification: create fail and notification is not shown");
            return;
        }

        // Returning here skips setNotified, so a suppressed attempt does not refresh any stored
        // limit time.
        if (notification.isNotifyLimited()) {
            Log.d(TAG, "showNotification: notification limited and notification is not shown");
            return;
        }

        // A negative value means the notification has no fixed id of its own.
        int notifyId = notification.getId();

        // reuse the id already showing under this name, otherwise take the next free one
        if (notifyId < 0) {
            if (mShowingNotifyIdMap.containsKey(notifyName)) {
                notifyId = mShowingNotifyIdMap.get(notifyName);
            } else {
                // Example: the first new name gets 0 and the next gets 1. Showing the first name
                // again takes 0 from the map, so it updates the posted notification instead of
                // adding another.
                notifyId = mNotificationId++;
            }
        }

        notificationManager.notify(notifyId, notification.build(context));

        // Called only after notify, so limit bookkeeping reflects notifications that were actually
        // posted.
        notification.setNotified();

        // Stored for fixed ids too, so cancelNotification can find every shown name.
        mShowingNotifyIdMap.put(notifyName, notifyId);

        StatHelper.recordNotification("key_notification_show", notifyName);
    }

    public static void cancelNotification(Context context, String notifyName) {
        Log.v(TAG, "cancelNotification: name: " + notifyName);

        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A name that was never shown, or was already cancelled, is ignored.
        if (mShowingNotifyIdMap.containsKey(notifyName)) {
            notificationManager.cancel(mShowingNotifyIdMap.get(notifyName));
            // Removing the entry makes a later show of this name take a fresh counter id.
            mShowingNotifyIdMap.remove(notifyName);
        }
    }

    public static void cancelAllNotification(Context context) {
        Log.v(TAG, "cancelAllNotification");

        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // cancelAll removes every notification of this app, including any not in the map, so the
        // map is cleared to match. The id counter is not reset.
        notificationManager.cancelAll();

        mShowingNotifyIdMap.clear();
    }

    /**
     * The request code is taken from the stat name, because the extra does not affect
     * PendingIntent matching. FLAG_CANCEL_CURRENT only replaces an older delete intent that was
     * made for the same stat name.
     */
    public static PendingIntent getStatDeleteIntent(Context context, String statName) {
        Intent intent = new Intent(context, BrivaTorStatDeleteIntentReceiver.class);
        // Besides the explicit receiver class, the package restriction keeps the broadcast inside
        // this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_stat_name", statName);

        PendingIntent delPend = PendingIntent.getBroadcast(context, statName.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return delPend;
    }
}
