/*
 * Template for the app's notifications. Subclasses supply the title, text, click and delete
 * intents, and defaults; createNotification builds them into a platform Notification on the
 * "CloudServiceChannelId" channel. NotificationCenter gets instances from a
 * BaseNotificationFactory and asks isLimited. It then calls beforeShow, posts the built
 * notification under getNotificationId, and calls afterShow. Optional hooks cover the icon,
 * ticker, timestamp, auto-cancel, ongoing state and one action button.
 */
package com.miui.cloudservice.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.NotificationChannelUtils;

import miui.cloud.app.MiuiNotification;

public abstract class BaseNotification {
    protected Context context;
    protected int notificationId;

    /**
     * Each subclass has one factory. NotificationCenter registers it under a name with a fixed id,
     * and the factory passes that id to every instance it builds.
     */
    abstract static class BaseNotificationFactory {
        protected final int notificationId;

        public BaseNotificationFactory(int notificationId) {
            this.notificationId = notificationId;
        }

        public abstract BaseNotification create(Context context, Bundle extras);
    }

    /**
     * The base class does not read extras, and extras may be null; each subclass reads only the
     * keys it needs.
     */
    protected BaseNotification(Context context, Bundle extras, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    /**
     * Uses the context passed in, not the field. The action and its extras flag are added only
     * when hasAction accepts getActionIntent, so by default, with a null intent, no action
     * appears.
     */
    public Notification createNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(getContentTitle(context));
        builder.setContentText(getContentText(context));
        builder.setContentIntent(getContentIntent(context));
        builder.setDeleteIntent(getDeleteIntent(context));
        builder.setDefaults(getDefaults());
        builder.setTicker(getTicker(context));
        builder.setWhen(getWhenTime());
        builder.setSmallIcon(getSmallIcon());
        builder.setAutoCancel(isAutoCancel());
        builder.setOngoing(isOngoing());
        PendingIntent actionIntent = getActionIntent(context);
        if (hasAction(actionIntent)) {
            builder.addAction(getActionIcon(), getActionTitle(context), actionIntent);
            // A new Bundle replaces the builder's extras, and it carries only the flag that asks
            // MIUI to show the action.
            Bundle extras = new Bundle();
            extras.putBoolean(MiuiNotification.get_EXTRA_SHOW_ACTION(), true);
            builder.setExtras(extras);
        }
        NotificationChannelUtils.setNotificationChannelId(builder, "CloudServiceChannelId");
        return builder.build();
    }

    /**
     * Final, so the id used to post and to build PendingIntent request codes is always the one the
     * factory gave.
     */
    protected final int getNotificationId() {
        return this.notificationId;
    }

    protected int getSmallIcon() {
        return R.drawable.notif_brivator;
    }

    protected long getWhenTime() {
        return System.currentTimeMillis();
    }

    /**
     * Defaults to the title, so the ticker follows any override of getContentTitle.
     */
    protected String getTicker(Context context) {
        return getContentTitle(context);
    }

    protected abstract String getContentTitle(Context context);

    protected abstract String getContentText(Context context);

    protected abstract PendingIntent getContentIntent(Context context);

    /**
     * Records where the user came from under "key_added_enter_source". A null intent is returned
     * as null instead of failing.
     */
    protected Intent addEnterSource(Intent intent, String source) {
        if (intent != null) {
            intent.putExtra("key_added_enter_source", source);
            return intent;
        }
        return null;
    }

    protected abstract PendingIntent getDeleteIntent(Context context);

    protected abstract int getDefaults();

    protected boolean isOngoing() {
        return false;
    }

    protected boolean isAutoCancel() {
        return true;
    }

    protected int getActionIcon() {
        return 0;
    }

    protected CharSequence getActionTitle(Context context) {
        return null;
    }

    protected PendingIntent getActionIntent(Context context) {
        return null;
    }

    /**
     * Can be overridden to hide the action even when an intent exists.
     */
    protected boolean hasAction(PendingIntent pendingIntent) {
        return pendingIntent != null;
    }

    /**
     * NotificationCenter skips the show when this returns true. Overrides may also read or store
     * state here that afterShow then uses.
     */
    public boolean isLimited() {
        return false;
    }

    /**
     * Called just before posting, with afterShow called just after; NotificationCenter calls both
     * only when isLimited returned false.
     */
    public void beforeShow() {
    }

    public void afterShow() {
    }
}
