/*
 * Builds a notification reporting that privacy could not be reopened, with fixed title and text.
 * Tapping it opens BrivaTorMainActivity, and dismissing it sends a statistics delete intent.
 * Unlike the sibling notifications, its tap intent carries no source extra. It has no posting
 * limit and takes a helper-allocated id.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class BrivaTorPrivacyNotification extends BrivaTorNotificationBase {

    protected BrivaTorPrivacyNotification(Context context, Bundle extra) {
        super(context, extra);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_privacy_reopen_failed);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_privacy_reopen_failed);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // Request code 0 with FLAG_CANCEL_CURRENT means this replaces any live code-0
        // PendingIntent for the same activity issued elsewhere.
        return PendingIntent.getActivity(context, 0,
                new Intent(context, BrivaTorMainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context,
                "BrivaTorPrivacyNotification");
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {

        private static BrivaTorPrivacyNotification mBrivaTorNotification;

        @Override
        public synchronized BrivaTorNotificationBase create(Context context, Bundle extra) {
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorPrivacyNotification(context, extra);
            }
            return mBrivaTorNotification;
        }
    }

}
