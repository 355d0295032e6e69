/*
 * Builds a notification whose title and text come from string resource ids passed in the extras
 * bundle. Tapping it opens the membership intent from CloudHelper, wrapped for stat recording, and
 * dismissing it sends the stat delete broadcast tagged with the class name.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.miui.cloudservice.util.CloudHelper;

public class BrivaTorMemberRenewalNotification extends BrivaTorNotificationBase {
    private int mContentTitleId;
    private int mContentTextId;

    protected BrivaTorMemberRenewalNotification(Context context, Bundle extra) {
        super(context, extra);

        // A null bundle or a missing key leaves the id at its default of 0.
        if (extra != null) {
            mContentTitleId = extra.getInt("extra_content_title_id", 0);
            mContentTextId = extra.getInt("extra_content_text_id", 0);
        }
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(mContentTitleId);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(mContentTextId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent and
        // replaces it, so only the newest intent stays live.
        return PendingIntent.getActivity(context, 0,
            wrapStatIntent(CloudHelper.getMemberShipIntent(context), "BrivaTorMemberRenewalNotification"),
            PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, 
                "BrivaTorMemberRenewalNotification");
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {

        /**
         * Cached instance: replaced whenever new extras are given, so a later notice shows its own
         * title and text.
         */
        private static BrivaTorMemberRenewalNotification mBrivaTorNotification;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle extra) {
            // The first call builds an instance even with a null extra. Later calls with a null
            // extra return the cached one with its earlier ids.
            if (mBrivaTorNotification == null || extra != null) {
                mBrivaTorNotification = new BrivaTorMemberRenewalNotification(context, extra);
            }
            return mBrivaTorNotification;
        }
    }
}
