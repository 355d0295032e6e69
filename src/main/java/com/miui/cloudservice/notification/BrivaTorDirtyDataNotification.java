/*
 * Shows a fixed message about unsynced data from string resources. Tapping it opens
 * BrivaTorMainActivity, and dismissing it fires a stat delete intent tagged with this class's
 * simple name. Its Creator returns one shared instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class BrivaTorDirtyDataNotification extends BrivaTorSyncStateNotificationBase {

    protected BrivaTorDirtyDataNotification(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_dirty_data);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_dirty_data);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // Request code 0 and FLAG_CANCEL_CURRENT replace any existing matching PendingIntent
        // instead of reusing it.
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorDirtyDataNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {
        private static BrivaTorDirtyDataNotification mBrivaTorNotification = null;

        @Override
        public synchronized BrivaTorNotificationBase create(Context context, Bundle data) {
            // Later calls ignore their context and data.
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorDirtyDataNotification(context, data);
            }
            return mBrivaTorNotification;
        }
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorDirtyDataNotification.class.getSimpleName());
    }
}
