/*
 * Builds a notification whose title gives the count of unsynced items, with a fixed content text
 * and a tap that opens BrivaTorMainActivity. The unsynced total comes from the bundle, and the
 * Creator refreshes it on each call that carries a bundle. Showing is gated by one stored
 * timestamp: isNotifyLimited compares against it and setNotified writes it. The interval therefore
 * only applies once setNotified has been called after a post.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;
import com.miui.cloudservice.util.PrefUtils;

public class BrivaTorDependWifiNotification extends BrivaTorSyncStateNotificationBase {

    private int mAllDirtyCount;

    public BrivaTorDependWifiNotification(Context context, Bundle data) {
        super(context, data);

        if (data != null) {
            data.getString("extra_authority", "");
            data.getInt("extra_dirty_count", 0);
            // A missing key gives 0, and the title then uses the quantity string for zero items.
            mAllDirtyCount = data.getInt("extra_all_dirty_count", 0);
        }
    }

    @Override
    protected String getContentTitle(Context context) {
        // The count is passed both as the quantity that picks the plural form and as the format
        // argument. For example, 1 and 5 can get different wordings, each with the number filled
        // in.
        return context.getResources().getQuantityString(R.plurals.items_unsynced, mAllDirtyCount, mAllDirtyCount);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_depend_wifi);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        intent.setPackage(context.getPackageName());

        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorDependWifiNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    /**
     * Cached instance: the count shown is refreshed from each bundle.
     */
    static final class Creator extends BrivaTorNotificationCreator {
        private static BrivaTorDependWifiNotification mBrivaTorNotification = null;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorDependWifiNotification(context, data);
            } else if (data != null) {
                // Only the total is refreshed here. The first context is kept, and a null bundle
                // keeps the previous count.
                mBrivaTorNotification.mAllDirtyCount = data.getInt("extra_all_dirty_count", 0);
            }
            return mBrivaTorNotification;
        }
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorDependWifiNotification.class.getSimpleName());
    }

    @Override
    public boolean isNotifyLimited() {
        // At most once every 3 days
        if (BrivaTorNotificationUtils.isTimeLimited(mContext, "pref_last_notified_time_BrivaTorDependWifiNotification", 259200000L)) {
            Log.v("BrivaTorDependWifiNotification", "Notification is not shown for time limited");
            return true;
        }
        return false;
    }

    @Override
    public void setNotified() {
        // Stores the key that isNotifyLimited reads, so the interval restarts from now.
        PrefUtils.saveLong(mContext, "pref_last_notified_time_BrivaTorDependWifiNotification", System.currentTimeMillis());
    }
}
