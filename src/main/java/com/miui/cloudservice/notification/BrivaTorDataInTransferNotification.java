/*
 * Builds a data-in-transfer notification whose text shows the bundle's retry time as whole hours.
 * The retry time arrives in milliseconds and is converted when the text is built. A tap opens
 * BrivaTorMainActivity as a launcher entry, and the status bar icon is the platform sync icon. The
 * Creator keeps one instance and only refreshes its retry time.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class BrivaTorDataInTransferNotification extends BrivaTorNotificationBase {

    private int mRetryTime;

    protected BrivaTorDataInTransferNotification(Context context, Bundle data) {
        super(context, data);
        if (data != null) {
            mRetryTime = data.getInt("extra_retry_time");
        }
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.error_data_in_transfer_title);
    }

    @Override
    protected String getContentText(Context context) {
        // Retry time is in milliseconds; shown in hours
        int h = mRetryTime / 1000 / 3600;
        return String.format(context.getString(R.string.error_data_in_transfer), h);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Unlike the other notifications here, FLAG_UPDATE_CURRENT keeps an existing matching
        // pending intent and replaces its extras with this intent's.
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorDataInTransferNotification.class.getSimpleName()),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected int getIcon() {
        return android.R.drawable.stat_notify_sync;
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    /**
     * Cached instance: the retry time is taken from each new bundle.
     */
    static final class Creator extends BrivaTorNotificationCreator {

        private static BrivaTorDataInTransferNotification mBrivaTorNotification = null;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            // Only the first call constructs an instance. Later calls keep that instance and its
            // first context, and a null bundle leaves the previous retry time in place.
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorDataInTransferNotification(context, data);
            } else if (data != null) {
                mBrivaTorNotification.mRetryTime = data.getInt("extra_retry_time");
            }
            return mBrivaTorNotification;
        }

    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorDataInTransferNotification.class.getSimpleName());
    }
}
