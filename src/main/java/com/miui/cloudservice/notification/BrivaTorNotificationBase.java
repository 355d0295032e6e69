/*
 * Defines what each notification posted through BrivaTorNotificationHelper provides. Subclasses
 * supply the title, text, tap and delete PendingIntents and defaults, and may override the id,
 * icon, action and posting-limit hooks. build assembles these into a Notification on one shared
 * channel. The helper calls isNotifyLimited before build and setNotified after posting. The nested
 * creator type is the factory each subclass registers in the helper's name map.
 */
package com.miui.cloudservice.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.NotificationUtil;

import miui.cloud.app.MiuiNotification;

public abstract class BrivaTorNotificationBase {

    protected Context mContext;

    /**
     * The extras are not read here; subclasses that need them read them in their own constructors.
     * The stored context is the one the limit hooks use, not the one passed to build.
     */
    protected BrivaTorNotificationBase(Context context, Bundle extra) {
        mContext = context;
    }

    public Notification build(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(getContentTitle(context));
        builder.setContentText(getContentText(context));

        builder.setContentIntent(getContentIntent(context));
        builder.setDeleteIntent(getDeleteIntent(context));

        builder.setDefaults(getDefaults());
        builder.setTicker(getTickerText(context));
        builder.setWhen(getWhen());

        builder.setSmallIcon(getIcon());
        builder.setAutoCancel(getAutoCancel());

        builder.setOngoing(getOngoing());

        // A null action PendingIntent skips the button. Otherwise the MiuiNotification extras flag
        // is set alongside the action so that the action is shown.
        PendingIntent actionIntent = getActionPendingIntent(context);
        if (actionIntent != null) {
            builder.addAction(getActionIcon(), getActionTitle(context), actionIntent);
            Bundle extras = new Bundle();
            extras.putBoolean(MiuiNotification.get_EXTRA_SHOW_ACTION(), true);
            builder.setExtras(extras);
        }

        NotificationUtil.setChannelId(builder, "CloudServiceChannelId");

        return builder.build();
    }

    protected abstract String getContentTitle(Context context);

    protected abstract String getContentText(Context context);

    protected abstract PendingIntent getContentIntent(Context context);

    protected abstract PendingIntent getDeleteIntent(Context context);

    protected abstract int getDefaults();

    // a negative id lets the helper allocate one per notification name
    protected int getId() {
        return -1;
    }

    protected int getIcon() {
        return R.drawable.notif_brivator;
    }

    protected boolean getAutoCancel() {
        return true;
    }

    protected boolean getOngoing() {
        return false;
    }

    protected long getWhen() {
        return System.currentTimeMillis();
    }

    /**
     * Defaults to the title, so overriding the title also changes the ticker.
     */
    protected String getTickerText(Context context) {
        return getContentTitle(context);
    }

    /**
     * Modifies and returns the same intent; a null intent passes through as null.
     */
    protected Intent wrapStatIntent(Intent intent, String statName) {
        if (intent != null) {
            intent.putExtra("key_added_enter_source", statName);
            return intent;
        }
        return null;
    }

    protected int getActionIcon() {
        return 0;
    }

    protected PendingIntent getActionPendingIntent(Context context) {
        return null;
    }

    protected CharSequence getActionTitle(Context context) {
        return null;
    }

    public boolean isNotifyLimited() {
        return false;
    }

    public void setNotified() {
        
    }

    abstract static class BrivaTorNotificationCreator {
        
        public abstract BrivaTorNotificationBase create(Context context, Bundle extra);
    }
}
