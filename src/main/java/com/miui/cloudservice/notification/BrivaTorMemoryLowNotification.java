/*
 * Builds a low-storage notification from fixed string resources. Tapping it opens
 * BrivaTorMainActivity through a stat-wrapped intent, and dismissing it reports through the stat
 * delete broadcast. Showing is limited by a time stored in preferences: isNotifyLimited reads the
 * key that setNotified writes with the current time. The helper calls setNotified only after
 * posting, so a suppressed attempt does not move the window. Creator keeps a single instance and
 * uses extras only when that instance is first created.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;
import com.miui.cloudservice.util.PrefUtils;

public class BrivaTorMemoryLowNotification extends BrivaTorSyncStateNotificationBase {

    protected BrivaTorMemoryLowNotification(Context context, Bundle extra) {
        super(context, extra);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_memory_low);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_memory_low);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // The request code is derived from the name, so this activity intent does not match one
        // made by a notification that uses a different request code. FLAG_CANCEL_CURRENT therefore
        // replaces only this notification's earlier intent.
        return PendingIntent.getActivity(context, "BrivaTorMemoryLowNotification".hashCode(), 
                wrapStatIntent(new Intent(context, BrivaTorMainActivity.class), 
                        "BrivaTorMemoryLowNotification"), 
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, 
                "BrivaTorMemoryLowNotification");
    }

    @Override
    public boolean isNotifyLimited() {
        // The key must match the one written in setNotified. The window is 3 * DAY_IN_MILLIS =
        // 259,200,000 ms.
        if (BrivaTorNotificationUtils.isTimeLimited(mContext, 
                "pref_last_notified_time_BrivaTorMemoryLowNotification", 
                3 * DateUtils.DAY_IN_MILLIS)) {
            Log.v("BrivaTorMemoryLowNotification", 
                    "Notification is not shown for time limited");
            return true;
        }

        return false;
    }

    @Override
    public void setNotified() {
        // Wall-clock time is stored, so a change to the device clock shifts when the next notice
        // may appear.
        PrefUtils.saveLong(mContext, "pref_last_notified_time_BrivaTorMemoryLowNotification", 
                System.currentTimeMillis());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {

        private static BrivaTorMemoryLowNotification mBrivaTorNotification;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle extra) {
            // Unlike the renewal creator, a non-null extra on a later call is ignored and the
            // cached instance is returned.
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorMemoryLowNotification(context, extra);
            }
            return mBrivaTorNotification;
        }
    }
}
