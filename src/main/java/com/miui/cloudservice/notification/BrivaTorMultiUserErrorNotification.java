/*
 * Builds a multi-user error notification with fixed title and text that opens
 * BrivaTorMainActivity, tagging the launch intent with its name for statistics. It has no posting
 * limit and a fixed id. Its nested Creator keeps a single instance per process for
 * BrivaTorNotificationHelper to build.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class BrivaTorMultiUserErrorNotification extends BrivaTorNotificationBase {

    protected BrivaTorMultiUserErrorNotification(Context context, Bundle extra) {
        super(context, extra);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_multi_user_error);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_multi_user_error);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // Request code 0 with FLAG_CANCEL_CURRENT means a later code-0 PendingIntent for the same
        // activity cancels and replaces this one, since extras are not compared.
        return PendingIntent.getActivity(context, 0, 
                wrapStatIntent(new Intent(context, BrivaTorMainActivity.class), 
                        "BrivaTorMultiUserErrorNotification"), 
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, 
                "BrivaTorMultiUserErrorNotification");
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    @Override
    protected int getId() {
        // A fixed non-negative id bypasses the helper's per-name allocation. Repeated posts
        // therefore replace the same tray entry, and the id stays 8886 across process restarts.
        return 8886;
    }

    static final class Creator extends BrivaTorNotificationCreator {

        private static BrivaTorMultiUserErrorNotification mBrivaTorNotification;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle extra) {
            if (mBrivaTorNotification == null) {
                mBrivaTorNotification = new BrivaTorMultiUserErrorNotification(context, extra);
            }
            return mBrivaTorNotification;
        }
    }
}
