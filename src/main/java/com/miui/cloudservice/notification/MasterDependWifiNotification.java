/*
 * Defines a fixed-text notification whose tap opens the platform's sync settings screen instead of
 * an app activity. Its text depends on whether the build is international. The factory returns one
 * static instance built on the first call and never reads later extras. NotificationCenter
 * registers it under the shared id 2001, and dismissing it sends a stat broadcast with that id as
 * its request code.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.cloudservice.R;

import miui.os.Build;

public class MasterDependWifiNotification extends BaseNotification {
    static final class MasterDependWifiNotificationFactory extends BaseNotificationFactory {
        /**
         * Static and built once, so the same object serves every post until the process ends.
         */
        private static MasterDependWifiNotification instance;

        public MasterDependWifiNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            if (instance == null) {
                instance = new MasterDependWifiNotification(context, extras, this.notificationId);
            }
            return instance;
        }
    }

    protected MasterDependWifiNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // ACTION_SYNC_SETTINGS is an implicit intent that the system settings app handles, and the
        // enter-source extra is still attached. Request code 2001 with FLAG_CANCEL_CURRENT
        // replaces an earlier matching pending intent.
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(new Intent(Settings.ACTION_SYNC_SETTINGS), "BrivaTorMasterDependWifiNotification"), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        // International and other builds get different text resources, while the title resource is
        // the same for both.
        return context.getString(Build.IS_INTERNATIONAL_BUILD ? R.string.brivator_notif_content_master_depend_wifi : R.string.brivator_notif_content_master_depend_wifi_china);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_master_depend_wifi);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorMasterDependWifiNotification", getNotificationId());
    }
}
