/*
 * When the locale changes, it renames the notification channel to the app name in the new
 * language, schedules the immediate quota and member info jobs so member status names can be
 * fetched again, and refreshes the labels of pinned shortcuts.
 */
package com.miui.cloudservice.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.R;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.util.NotificationChannelUtils;
import com.miui.cloudservice.util.ShortcutHelper;

import miui.cloud.common.XLogger;

public class LocaleChangedReceiver extends BroadcastReceiver {

    /**
     * Refresh the related names of member status
     */
    private void refreshBrivaTorStatus(Context context) {
        XLogger.verbose("LocaleChangedReceiver", "LocaleChangedReceiver.refreshBrivaTorStatusLocale");

        UserInfoQueryLauncher.scheduleImmediateQueries(context);
    }

    /**
     * refresh the name of the shortcut entry in multi language
     */
    private void refreshShortcutLabels(Context context) {
        XLogger.error("LocaleChangedReceiver", "LocaleChangedReceiver.refreshShortcutLabels");

        ShortcutHelper.refreshPinnedShortcuts(context);
    }

    private void refreshChannelName(Context context) {
        // The channel ID stays fixed; only its shown name changes, and that name is read from
        // resources under the new locale.
        NotificationChannelUtils.setNotificationChannelName(
                context,
                "CloudServiceChannelId",
                context.getResources().getString(R.string.app_name));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshChannelName(context);
        refreshBrivaTorStatus(context);
        refreshShortcutLabels(context);
    }
}
