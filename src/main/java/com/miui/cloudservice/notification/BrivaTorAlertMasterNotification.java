/*
 * Builds a notification from fixed title and text resources. Tapping it opens the system sync
 * settings, and dismissing it goes through a stat delete intent tagged with this class's simple
 * name. Instances come from the nested Creator, which keeps one shared instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.cloudservice.R;

/**
 * Opens the device sync settings when clicked.
 */
public class BrivaTorAlertMasterNotification extends BrivaTorSyncStateNotificationBase {

    protected BrivaTorAlertMasterNotification(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.master_alert_notif_title);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.master_alert_notif_content);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches this intent and
        // request code 0, so the new one replaces it.
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorAlertMasterNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {

        /**
         * Static cache: the first create call builds the instance, and every later call returns it
         * while ignoring the context and data passed at that time.
         */
        private static BrivaTorAlertMasterNotification mBrivaTorNotification = null;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorAlertMasterNotification(context, data);
            }
            return mBrivaTorNotification;
        }

    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorAlertMasterNotification.class.getSimpleName());
    }
}
