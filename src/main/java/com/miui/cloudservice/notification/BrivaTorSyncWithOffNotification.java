/*
 * Builds a sync-is-off notification that opens BrivaTorMainActivity and shares the sync-state id.
 * Posting is capped by two preference records that isNotifyLimited reads and setNotified updates.
 * One is the last post time, which requires 24 hours between posts; the other is a remaining count
 * starting at 4. Together they allow at most four posts while those preferences persist.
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

public class BrivaTorSyncWithOffNotification extends BrivaTorSyncStateNotificationBase {

    protected BrivaTorSyncWithOffNotification(Context context, Bundle extra) {
        super(context, extra);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_sync_with_off);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_sync_with_off);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        return PendingIntent.getActivity(context, 0, 
                wrapStatIntent(new Intent(context, BrivaTorMainActivity.class), 
                        "BrivaTorSyncWithOffNotification"), 
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, 
                "BrivaTorSyncWithOffNotification");
    }

    @Override
    public boolean isNotifyLimited() {
        boolean notifyLimited = false;

        // With init true, the very first check stores now as the last time, so the first post
        // waits a full 24 hours after that check.
        if (BrivaTorNotificationUtils.isTimeLimited(mContext, 
                "pref_last_notified_time_BrivaTorSyncWithOffNotification", 
                24 * DateUtils.HOUR_IN_MILLIS, true)) {
            notifyLimited = true;
            Log.v("BrivaTorSyncWithOffNotification", 
                    "Notification is not shown for time limited");
        } else if (BrivaTorNotificationUtils.isShowNumberLimited(mContext, 
                "pref_show_number_remain_BrivaTorSyncWithOffNotification", 4)) {
            // Reached when the 24-hour gap has passed but the remaining count is 0 or less, as
            // after four posts.
            notifyLimited = true;
            Log.v("BrivaTorSyncWithOffNotification", 
                    "Notification is not shown for show number limited");
        }

        return notifyLimited;
    }

    @Override
    public void setNotified() {
        // Overwrites any time stored by the init path, so the next 24-hour gap counts from this
        // post.
        PrefUtils.saveLong(mContext, "pref_last_notified_time_BrivaTorSyncWithOffNotification", 
                System.currentTimeMillis());

        final String prefRemain = "pref_show_number_remain_BrivaTorSyncWithOffNotification";
        // The default of 4 matches what isNotifyLimited assumes for a missing key. The stored
        // value goes 3, 2, 1, 0 over four posts, after which isShowNumberLimited blocks.
        int remain = PrefUtils.getInt(mContext, prefRemain, 4);
        PrefUtils.saveInt(mContext, prefRemain, remain - 1);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {

        private static BrivaTorSyncWithOffNotification mBrivaTorNotification;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle extra) {
            // Created once per process, keeping the first context for preference access.
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorSyncWithOffNotification(context, extra);
            }
            return mBrivaTorNotification;
        }
    }
}
