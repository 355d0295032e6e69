/*
 * Defines a membership renewal notification whose title and text are string resource ids taken
 * from the extras, so each caller chooses the wording per post. The factory builds a new object on
 * every call. A tap opens the intent from CloudHelper.getMemberShipIntent with an enter source
 * attached. NotificationCenter registers it under id 2005.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.util.CloudHelper;

public class MemberRenewalNotification extends BaseNotification {
    /**
     * String resource ids read from extras; both stay 0 when extras are null or lack the keys.
     */
    private int textResId;
    private int titleResId;

    static final class MemberRenewalNotificationFactory extends BaseNotificationFactory {
        public MemberRenewalNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            // No instance is cached, so posts carrying different resource ids each show their own
            // wording.
            return new MemberRenewalNotification(context, extras, this.notificationId);
        }
    }

    protected MemberRenewalNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
        if (extras != null) {
            this.titleResId = extras.getInt("extra_content_title_id", 0);
            this.textResId = extras.getInt("extra_content_text_id", 0);
        }
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = CloudHelper.getMemberShipIntent(context);
        // Request code 2005 with FLAG_CANCEL_CURRENT replaces an earlier matching pending intent
        // for the membership screen.
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(intent, "BrivaTorMemberRenewalNotification"), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        // getString(0) throws Resources.NotFoundException, so callers must pass both resource ids.
        return context.getString(this.textResId);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(this.titleResId);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorMemberRenewalNotification", getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }
}
