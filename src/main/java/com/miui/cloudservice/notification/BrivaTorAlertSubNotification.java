/*
 * Posts a notification whose title and text are fixed string resources and whose tap opens
 * BrivaTorMainActivity. Whether it may appear depends on two stored preference values: the time it
 * was last shown and a remaining-show counter. isNotifyLimited only reads these values and
 * setNotified only writes them, so the limits move forward only when setNotified is called after a
 * post. The nested Creator hands out one cached instance per process.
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

public class BrivaTorAlertSubNotification extends BrivaTorSyncStateNotificationBase {

    protected BrivaTorAlertSubNotification(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.sub_alert_notif_title);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.sub_alert_notif_content);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // Intents to the same activity with request code 0 match one another, so
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent of that kind and creates a fresh
        // one.
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorAlertSubNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public boolean isNotifyLimited() {
        // At most once a week, and at most 6 times in total
        if (BrivaTorNotificationUtils.isTimeLimited(mContext, "pref_last_notified_time_BrivaTorAlertSubNotification", 604800000L, true)) {
            Log.v("BrivaTorAlertSubNotification", "Notification is not shown for time limited");
            return true;
        }
        if (BrivaTorNotificationUtils.isShowNumberLimited(mContext, "pref_show_number_remain_BrivaTorAlertSubNotification", 6)) {
            Log.v("BrivaTorAlertSubNotification", "Notification is not shown for show number limited");
            return true;
        }
        return false;
    }

    @Override
    public void setNotified() {
        PrefUtils.saveLong(mContext, "pref_last_notified_time_BrivaTorAlertSubNotification", System.currentTimeMillis());
        // Starts from 6 when nothing is stored, the same default the limit check uses, so the
        // first call stores 5 and the sixth call stores 0.
        int remaining = PrefUtils.getInt(mContext, "pref_show_number_remain_BrivaTorAlertSubNotification", 6);
        PrefUtils.saveInt(mContext, "pref_show_number_remain_BrivaTorAlertSubNotification", --remaining);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorAlertSubNotification.class.getSimpleName());
    }

    static final class Creator extends BrivaTorNotificationCreator {
        private static BrivaTorAlertSubNotification mBrivaTorNotification = null;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            // The instance is built only once. Later calls return that first instance, with its
            // first context and bundle, even when a new bundle is given.
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorAlertSubNotification(context, data);
            }
            return mBrivaTorNotification;
        }
    };

}
