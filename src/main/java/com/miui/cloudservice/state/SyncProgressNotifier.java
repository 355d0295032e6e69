/*
 * Keeps one ongoing notification, under a fixed id, that counts the items still waiting to sync
 * across the enabled authorities. showProgress must come first: it marks the notification as
 * showing and posts it with an indeterminate bar. Each later updateProgress recomputes the count
 * and redraws it, and dismiss ends it; after that, updates are ignored until the next
 * showProgress.
 */
package com.miui.cloudservice.state;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.NotificationUtil;

import java.util.Map;

/**
 * The ongoing notification of a sync in progress, asked for by a start of the state service: how
 * many items are still pending; gone once nothing is pending.
 */
public class SyncProgressNotifier {
    private static final int NOTIFICATION_ID = 0x5359;

    private boolean showing;
    private int total;

    public void showProgress(Account account, Context context, int startId) {
        showing = true;
        total = 0;
        notify(context, 0);
    }

    public void updateProgress(Context context, Map<String, AuthorityState> authorityStates) {
        if (!showing) {
            return;
        }
        int pending = 0;
        for (AuthorityState state : authorityStates.values()) {
            // Authorities with sync turned off are left out even when they report pending items.
            if (state.isSyncEnabled() && state.getPendingCount() > 0) {
                pending += state.getPendingCount();
            }
        }
        if (pending == 0) {
            dismiss(context);
            return;
        }
        // total keeps the largest count seen, so the bar moves forward while the count falls. For
        // example, 10 pending then 4 gives 6 of 10 done; if the count then rises to 12, total
        // becomes 12 and the bar shows 0 of 12.
        total = Math.max(total, pending);
        notify(context, pending);
    }

    public void dismiss(Context context) {
        showing = false;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void notify(Context context, int pending) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.normal_notification_small_icon)
                .setContentTitle(context.getString(R.string.brivator_manual_syncing))
                .setContentText(context.getResources().getQuantityString(R.plurals.brivator_sync_pending_items, pending, pending))
                .setProgress(total, total - pending, total == 0)
                .setOngoing(true);
        NotificationUtil.setChannelId(builder, "CloudServiceChannelId");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
