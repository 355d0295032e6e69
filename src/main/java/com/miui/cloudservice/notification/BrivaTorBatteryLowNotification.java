/*
 * Shows a fixed low-battery message from string resources. Tapping it opens BrivaTorMainActivity,
 * and dismissing it fires a stat delete intent; both are tagged with this class's simple name. The
 * nested Creator returns one shared instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class BrivaTorBatteryLowNotification extends BrivaTorSyncStateNotificationBase {

    protected BrivaTorBatteryLowNotification(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_battery_low);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_battery_low);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT means a new PendingIntent replaces any existing
        // one for the same intent instead of reusing it.
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorBatteryLowNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {
        /**
         * The instance is held statically, so one instance serves every create call, and the
         * context and data of later calls are not used.
         */
        private static BrivaTorBatteryLowNotification mBrivaTorNotification = null;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorBatteryLowNotification(context, data);
            }
            return mBrivaTorNotification;
        }
    };

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorBatteryLowNotification.class.getSimpleName());
    }
}
