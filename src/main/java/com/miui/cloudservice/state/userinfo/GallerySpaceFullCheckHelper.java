/*
 * Decides whether to post a notification that gallery items have not synced, and launches its
 * target on click. checkAndNotify passes through a chain of gates: account present, gallery
 * auto-sync on, Wi-Fi connected, counts meeting the remote config, and a time throttle kept in
 * shared preferences. Only when all pass does it cancel the other gallery notification, post this
 * one under id 101, and store the time. reset clears both the notification and the stored time.
 */
package com.miui.cloudservice.state.userinfo;

import android.accounts.Account;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.miui.cloudservice.NotificationProxyActivity;
import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.cloudcontrol.GallerySpaceFullCheckConfig;
import com.miui.cloudservice.notification.GalleryAutoSyncFailHelper;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.NetworkUtils;

import miui.accounts.ExtraAccountManager;

public class GallerySpaceFullCheckHelper {
    /**
     * Each gate returns early with a log line. The counts must reach the configured minimums: with
     * bubbleMinItemCount 20, 19 unsynced items post nothing, while 20 pass this gate.
     */
    public static void checkAndNotify(Context context, int unsyncedCount, int increaseCount) {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            miui.cloud.common.XLogger.loge("GallerySpaceFullCheckHelper", "account is null");
            return;
        }
        if (!ContentResolver.getSyncAutomatically(xiaomiAccount, "com.miui.gallery.cloud.provider")) {
            miui.cloud.common.XLogger.logd("GallerySpaceFullCheckHelper", "com.miui.gallery.cloud.provider" + " sync if off");
            return;
        }
        if (!NetworkUtils.isWifiConnected(context)) {
            miui.cloud.common.XLogger.logd("GallerySpaceFullCheckHelper", "current network is not wifi");
            return;
        }
        GallerySpaceFullCheckConfig config = ConfigManager.getInstance().loadConfig(context).getGallerySpaceFullCheckConfig();
        if (unsyncedCount < config.bubbleMinItemCount) {
            miui.cloud.common.XLogger.debug("GallerySpaceFullCheckHelper", "gallery unSyncedCount is %s, at least %s", unsyncedCount, config.bubbleMinItemCount);
            return;
        }
        if (increaseCount < config.minIncreaseCount) {
            miui.cloud.common.XLogger.debug("GallerySpaceFullCheckHelper", "gallery newCreateCount is %s, at least %s", increaseCount, config.minIncreaseCount);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // A stored -1 means no notification has been recorded, so the first check always passes
        // the throttle.
        long lastNotificationTime = getLastNotificationTime(context);
        // Throttle the notification by the configured interval
        if (lastNotificationTime != -1L && Math.abs(currentTimeMillis - lastNotificationTime) < config.notifyIntervalMillis) {
            miui.cloud.common.XLogger.logd("GallerySpaceFullCheckHelper", "not valid time to show notification");
            return;
        }
        // The time is saved only after the notification is posted, so an early return leaves the
        // throttle unchanged.
        GalleryAutoSyncFailHelper.cancelGalleryNotification(context);
        showNotification(context, unsyncedCount);
        saveLastNotificationTime(context, currentTimeMillis);
    }

    /**
     * Uses the same id 101 as showNotification, so it removes exactly that notification.
     */
    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
    }

    /**
     * Returns -1 when nothing is stored, for example after reset clears the file.
     */
    public static long getLastNotificationTime(Context context) {
        return context.getSharedPreferences("pref_cloud_space_full_check", Context.MODE_PRIVATE).getLong("last_show_notification_time", -1);
    }

    private static void showNotification(Context context, int unsyncedCount) {
        // unsyncedCount both picks the plural form and fills the format argument.
        String title = context.getResources().getQuantityString(R.plurals.gallery_auto_sync_fail_noti_title, unsyncedCount, Integer.valueOf(unsyncedCount));
        String content = context.getString(R.string.gallery_auto_sync_fail_noti_content);
        Intent vipIntent = CloudHelper.getMemberShipIntent(context);
        // This is the value that ActivityReferrerHelper.getEnterSource returns when the opened
        // activity's referrer is this package.
        vipIntent.putExtra("key_added_enter_source", "ntfy_gallerysyncfail_launch");
        Intent proxyIntent = new Intent(context, NotificationProxyActivity.class);
        proxyIntent.putExtra("proxy_action", "gallery_show_cloud_space_full");
        proxyIntent.putExtra("enter_h5_vip_intent", vipIntent);
        // Request code 101 and the update-current flag make a repost replace the
        // extras of the earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 101, proxyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The channel is checked on every post because on API 26 and later a notification needs an
        // existing channel.
        ensureNotificationChannel(context, notificationManager);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "id_cloud_space_full");
        builder.setSmallIcon(R.drawable.normal_notification_small_icon);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVibrate(new long[0]);
        notificationManager.notify(101, builder.build());
        StatReporter.recordEvent("category_gallery", "cloud_space_full_notification_show");
    }

    public static void handleNotificationClick(Context context, Intent intent) {
        // The intent must carry enter_h5_vip_intent, as the proxy intent from showNotification
        // does. Without it, vipIntent is null and the next call throws.
        Intent vipIntent = intent.getParcelableExtra("enter_h5_vip_intent");
        // setFlags replaces any flags already on the intent. NEW_TASK lets startActivity run from
        // a non-activity context.
        vipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StatReporter.recordEvent("category_gallery", "cloud_space_full_notification_click");
        context.startActivity(vipIntent);
    }

    private static void ensureNotificationChannel(Context context, NotificationManagerCompat notificationManager) {
        // Channels exist only from API 26. An existing channel is left as it is, so its importance
        // (high) is set only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("id_cloud_space_full") == null) {
            String appName = context.getString(R.string.app_name);
            notificationManager.createNotificationChannel(new NotificationChannel("id_cloud_space_full", appName, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    private static void saveLastNotificationTime(Context context, long time) {
        // commit writes synchronously, so the new time is stored before checkAndNotify returns.
        context.getSharedPreferences("pref_cloud_space_full_check", Context.MODE_PRIVATE).edit().putLong("last_show_notification_time", time).commit();
    }

    public static void reset(Context context) {
        cancelNotification(context);
        // Clearing the file makes getLastNotificationTime return -1 again, so the next check is
        // not throttled.
        context.getSharedPreferences("pref_cloud_space_full_check", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
