/*
 * Reacts to account-changed broadcasts. When an account is removed, it resets local data,
 * notifications, flags and consent state. When an account is added, it marks the account, resets
 * per-account flags, schedules the daily stats job and the immediate queries, and starts the
 * banner service. extra_update_type 1 selects removal and 2 selects addition; after either branch,
 * and for any other type under the same action, the periodic banner job is ensured.
 */
package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.notification.GalleryAutoSyncFailHelper;
import com.miui.cloudservice.notification.NotificationCenter;
import com.miui.cloudservice.notification.QuotaWarningHelper;
import com.miui.cloudservice.notify.NotifyHelper;
import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.provider.BrivaTorProvider;
import com.miui.cloudservice.sharelocation.ShareLocationHelper;
import com.miui.cloudservice.stat.StatService;
import com.miui.cloudservice.state.userinfo.GallerySpaceFullCheckHelper;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.sync.banner.BannerJobService;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.LocalDataCleaner;
import com.miui.cloudservice.util.PermissionUtils;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class AccountChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "AccountChangedReceiver";

    /**
     * Deletes all sync pause records.
     *
     * @param context the receiver's context
     */
    private void clearAllSyncPause(Context context) {
        XLogger.debug(TAG,"clear all sync pause");

        ContentResolver contentResolver = context.getContentResolver();
        // A null selection deletes every row behind each of the two URIs.
        contentResolver.delete(BrivaTorProvider.syncPauseUri, null, null);
        contentResolver.delete(BrivaTorProvider.syncPauseExceptUri, null, null);
    }

    /**
     * Writes the fixed value "2" under key_account_international in the signed-in account's user
     * data; with no account it does nothing.
     */
    private void markInternationalAccount(Context context) {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount != null) {
            AccountManager.get(context)
                    .setUserData(xiaomiAccount, "key_account_international",
                            String.valueOf(2));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // On a non-MIUI UI the sender is empty, so the sender check below drops every intent
        // there.
        String sender = CloudHelper.isMiuiUi() ? miui.cloud.content.Intent.getSender(intent) : "";
        XLogger.debug(TAG,"onReceive sender:%s", sender);

        String action = intent.getAction();
        // The type defaults to -1 when the extra is missing, and -1 matches neither branch below.
        int type = intent.getIntExtra("extra_update_type", -1);

        // Only the account app and the backup app can trigger any of the work below.
        if(!(TextUtils.equals(sender, "com.xiaomi.account")
                || TextUtils.equals(sender,"com.miui.backup")))
            return;

        if("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED".equals(action)){
            if(type == 1) {
                XLogger.debug(TAG,"onReceive remove account");

                // clear the sync pause flags first.
                clearAllSyncPause(context);

                NotificationCenter.cancelAllNotifications(context);

                LocalDataCleaner.clearLocalData(context);

                PrivacyHelper.setPrivacyGranted(context, true);

                NotificationCenter.cancelNotification(context, "BrivaTorUpdateMasterKeyNotification");

                QuotaWarningHelper.clearWarning(context);

                GalleryAutoSyncFailHelper.resetState(context);

                GallerySpaceFullCheckHelper.reset(context);

                // Both compliance consent flags are set back to false when the account is removed.
                PermissionUtils.setPermissionFlag(context,
                        "key_user_agree_sync_compliance_permission", false);
                PermissionUtils.setPermissionFlag(context,
                        "key_user_agree_finddevice_compliance_permission", false);
            } else if(type == 2) {
                XLogger.debug(TAG,"onReceive add account");

                Account account = intent.getParcelableExtra("extra_account");
                markInternationalAccount(context);

                StatService.scheduleDailyJob(context);

                CloudServicePrefs.setBoolean(context, "never_show_add_shortcut_view", false);

                NotifyHelper.resetStorageNotifyState(context);

                ShareLocationHelper.clearShortcutAdded(context);

                // Schedules the quota and member info jobs right away, so the new account's status
                // is fetched without waiting for the periodic jobs.
                UserInfoQueryLauncher.scheduleImmediateQueries(context);

                // Fetches the new account's banners and the notifications they carry.
                context.startService(new Intent(context, com.miui.cloudservice.sync.banner.BannerService.class));
            }

            // This runs for every type under this action, including -1 and any value other than 1
            // or 2.
            BannerJobService.ensurePeriodicJob(context);
        }
    }
}
