/*
 * Builds the master-sync alert, whose title and text come from string resources. A tap opens the
 * system sync settings screen through Settings.ACTION_SYNC_SETTINGS, and dismissal is reported
 * through NotificationCenter's stat delete intent. isLimited blocks it on international builds and
 * Redmi-limited devices before deferring to the base class. The nested factory caches one
 * instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.cloudservice.R;

import miui.cloud.common.XLogger;

public class MasterAlertNotification extends BaseNotification {

    protected MasterAlertNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // An implicit settings action rather than an app activity, so the tap leads to the system
        // sync page.
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);

        return PendingIntent.getActivity(context, getNotificationId(),
                addEnterSource(intent, "BrivaTorAlertMasterNotification"),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.master_alert_notif_content);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.master_alert_notif_title);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context,
                "BrivaTorAlertMasterNotification", getNotificationId());
    }

    @Override
    public boolean isLimited() {
        // Each check returns true at once and logs a warning; only when both pass does the base
        // class decide.
        if (app.sync.util.BuildInfo.isInternationalBuild()) {
            XLogger.warn("BrivaTorAlertMasterNotification",
                    "Notification is not shown for rom limited");
            return true;
        }
        if (app.sync.util.RedmiLimitChecker.isRedmiLimited()) {
            XLogger.warn("BrivaTorAlertMasterNotification",
                    "Notification is not shown for redmi device limited");
            return true;
        }

        return super.isLimited();
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class MasterAlertNotificationFactory extends BaseNotification.BaseNotificationFactory {
        private static MasterAlertNotification instance = null;

        public MasterAlertNotificationFactory(int notifictionId) {
            super(notifictionId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            // Only the first call constructs; later calls get the same instance regardless of
            // their context or extras.
            if (instance == null) {
                instance = new MasterAlertNotification(context, extras, notificationId);
            }
            return instance;
        }
    }
}
