/*
 * Routes named notification requests to registered factories and posts the results through
 * NotificationManager. It also tracks the id each name was last posted under, so notifications can
 * be cancelled by name. A static block fills the name-to-factory registry once per process, and
 * several names share id 2001, so they replace each other on screen. showNotification builds the
 * object, skips it when limited, then calls beforeShow, notify and afterShow in that order. After
 * that it updates the id map and records a stat event. The id map and counter are static fields,
 * so they reflect only posts made through this class in the current process.
 */
package com.miui.cloudservice.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.stat.StatReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import miui.cloud.common.XLogger;

public class NotificationCenter {
    /**
     * Next id given to a notification whose own id is negative and whose name has no earlier id;
     * it starts at 0 and only increases.
     */
    private static int nextNotificationId = 0;
    /**
     * Maps each name to the factory that builds its notification; it is filled once in the static
     * block.
     */
    private static Map<String, BaseNotification.BaseNotificationFactory> registry = new HashMap();

    static {
        XLogger.log("register brivator notification");
        // Eight names map to 2001, so posting any one of them replaces whichever 2001 notification
        // is showing.
        registry.put("BrivaTorDependWifiNotification", new DependWifiNotification.DependWifiNotificationFactory(2001));
        registry.put("BrivaTorAlertMasterNotification", new MasterAlertNotification.MasterAlertNotificationFactory(2001));
        registry.put("BrivaTorAlertSubNotification", new SubAlertNotification.SubAlertNotificationFactory(2001));
        registry.put("BrivaTorBatteryLowNotification", new BatteryLowNotification.BatteryLowNotificationFactory(2001));
        registry.put("BrivaTorDirtyDataNotification", new DirtyDataNotification.DirtyDataNotificationFactory(2001));
        registry.put("BrivaTorMasterDependWifiNotification", new MasterDependWifiNotification.MasterDependWifiNotificationFactory(2001));
        registry.put("BrivaTorMemoryLowNotification", new MemoryLowNotification.MemoryLowNotificationFactory(2001));
        registry.put("BrivaTorSyncWithOffNotification", new SyncOffNotification.Factory(2001));
        registry.put("BrivaTorBannerNotification", new BannerNotification.BannerNotificationFactory(2002));
        registry.put("BrivaTorConfusionNotification", new ConfusionNotification.ConfusionNotificationFactory(2003));
        registry.put("BrivaTorDataInTransferNotification", new DataInTransferNotification.DataInTransferNotificationFactory(2004));
        registry.put("BrivaTorMemberRenewalNotification", new MemberRenewalNotification.MemberRenewalNotificationFactory(2005));
        registry.put("BrivaTorQuotaWarningNotification", new QuotaWarningNotification.Factory(2008));
        registry.put("BrivaTorMultiUserErrorNotification", new MultiUserErrorNotification.MultiUserErrorNotificationFactory(2006));
        registry.put("BrivaTorPrivacyNotification", new PrivacyNotification.PrivacyNotificationFactory(2007));
        registry.put("BrivaTorUpdateMasterKeyNotification", new UpdateKeyNotification.Factory(2009));
        registry.put("BrivaTorGalleryAutoSyncFailNotification", new GalleryAutoSyncFailNotification.GalleryAutoSyncFailNotificationFactory(2010));
    }

    private static BaseNotification createNotification(Context context, String title, Bundle extras) {
        // An unknown name returns null, which showNotification logs and treats as nothing to show.
        if (registry == null || !registry.containsKey(title)) {
            XLogger.log("notification name not contains in map when create");
            return null;
        }
        // Factories that cache an instance may ignore these extras, so the result can carry data
        // from an earlier post.
        return registry.get(title).create(context, extras);
    }

    /**
     * Name-to-id record of posts made here; cancelNotification reads it, so a name never posted
     * through this class cannot be cancelled by name.
     */
    private static Map<String, Integer> notificationIds = new HashMap();

    public static PendingIntent createStatDeleteIntent(Context context, String extraStatName, int requestCode) {
        // Addressed to BrivaTorStatDeleteIntentReceiver in this package, and the stat name tells
        // the receiver which notification was dismissed.
        Intent intent = new Intent(context, BrivaTorStatDeleteIntentReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_stat_name", extraStatName);
        // FLAG_CANCEL_CURRENT cancels an earlier pending broadcast with the same request code and
        // matching intent, so the newest stat name is the one delivered.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void showNotification(Context context, String title, Bundle extras) {
        XLogger.log("showNotificationOrTurnOffSyncStateIfNoKey: " + title);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        BaseNotification notification = createNotification(context, title, extras);
        if (notification == null) {
            XLogger.log("showNotificationOrTurnOffSyncStateIfNoKey: create fail and notification is not shown");
        } else if (notification.isLimited()) {
            XLogger.log("showNotificationOrTurnOffSyncStateIfNoKey: notification limited and notification is not shown");
       } else {
           int id = notification.getNotificationId();
           // negative ids reuse the id shown before under this name, or take the next free one
           if (id < 0) {
                if (notificationIds.containsKey(title)) {
                    id = notificationIds.get(title);
               } else {
                   // For example, two names with negative ids posted for the first time get 0 and
                   // 1, and a later post of the first name reuses 0.
                   id = nextNotificationId;
                    nextNotificationId++;
               }
            }
            // The order matters: beforeShow can clear a conflicting notification before notify,
            // and afterShow records the post only after notify.
            notification.beforeShow();
            nm.notify(id, notification.createNotification(context));
            notification.afterShow();
            // A shared id stays recorded only for the name that last posted it, so cancelling an
            // older 2001 name leaves the 2001 notification now showing.
            notificationIds.values().removeAll(Collections.singleton(id));
            // After the removal above, this id belongs to exactly one name; posting
            // "BrivaTorDirtyDataNotification" after "BrivaTorMemoryLowNotification" drops the
            // latter's 2001 entry.
            notificationIds.put(title, id);
            // Counted once per actual post, because skipped and limited attempts never reach this
            // line.
            StatReporter.recordTimerEvent("key_notification_show", title);
        }
    }

    public static void showNotificationNoExtras(Context context, String title) {
        // Null extras go straight to the factory, and factories that need extras, such as the
        // gallery auto sync fail one, reject null.
        showNotification(context, title, null);
    }

    public static void cancelNotification(Context context, String title) {
        XLogger.log("cancelNotification: name: " + title);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An unknown or already cancelled name does nothing, and removing the entry makes a second
        // call a no-op.
        if (notificationIds.containsKey(title)) {
            nm.cancel(notificationIds.get(title));
            notificationIds.remove(title);
        }
    }

    public static void cancelAllNotifications(Context context) {
        XLogger.log("cancelAllNotification");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll removes every notification this app has posted, so the whole map is cleared
        // with it; nextNotificationId is not reset.
        notificationIds.clear();
    }
}
