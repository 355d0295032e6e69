/*
 * Shows a notification whose tap opens the activation screen for the account returned by
 * ExtraAccountManager, with fixed title and text. Dismissing it reports a stat under its own key,
 * and the synchronized Factory keeps a single shared instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.activate.ActivateVelvaTorActivity;

import miui.accounts.ExtraAccountManager;

/**
 * Notification to update master key
 */
public class UpdateKeyNotification extends BaseNotification {
    protected UpdateKeyNotification(Context context, Bundle data, int id) {
        super(context, data, id);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // The account is looked up on each call, so the intent reflects the account present when
        // the content intent is built.
        Intent intent = ActivateVelvaTorActivity.createIntent(context,
                ExtraAccountManager.getXiaomiAccount(context), null);
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(intent,
                "BrivaTorUpdateMasterKeyNotification"), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.notification_update_key_text);
    }

    @Override
    protected String getContentTitle(Context context) {
        // The title reuses the sync-failure title string, while the body text is specific to key
        // update.
        return context.getString(R.string.notification_sync_fail_title);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorUpdateMasterKeyNotification",
                getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Factory extends BaseNotification.BaseNotificationFactory {
        private static UpdateKeyNotification instance;

        public Factory(int id) {
            super(id);
        }

        @Override
        public synchronized BaseNotification create(Context context, Bundle data) {
            if (instance == null) {
                instance = new UpdateKeyNotification(context, data, notificationId);
            }
            return instance;
        }
    }
}
