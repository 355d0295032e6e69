/*
 * Shows a fixed message, built from string resources, that syncing waits for Wi-Fi. A tap opens
 * the system sync settings rather than an activity in this app. Dismissing it fires a stat delete
 * intent tagged with this class's simple name, and the nested Creator caches one shared instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.cloudservice.R;

public class BrivaTorMasterDependWifiNotification extends BrivaTorSyncStateNotificationBase {

    protected BrivaTorMasterDependWifiNotification(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_master_depend_wifi);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_master_depend_wifi);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // This is an implicit settings action, so the platform resolves which settings screen
        // opens.
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorMasterDependWifiNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {
        private static BrivaTorMasterDependWifiNotification mBrivaTorNotification = null;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            // Only the first call constructs the instance; the context and data arguments of later
            // calls are ignored.
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorMasterDependWifiNotification(context, data);
            }
            return mBrivaTorNotification;
        }
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorMasterDependWifiNotification.class.getSimpleName());
    }
}
